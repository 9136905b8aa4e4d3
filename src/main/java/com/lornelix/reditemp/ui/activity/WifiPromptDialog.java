/*
 * Wraps a Dialog that describes the current network state and offers to open the system settings.
 * The constructor inflates the layout, looks up its views and builds the Dialog with both button
 * listeners. Callers then run initModuleForEhub to fill the texts, may adjust position, size or
 * touch handling through the setters, and call show. The right button dismisses the dialog and
 * starts a settings screen for result, so the host activity receives ACT_REQ_WIFI_SETTING in
 * onActivityResult. The mode flag set by initModuleForEhub is read again at click time to choose
 * which settings screen opens.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lornelix.android.util.NetUtil;
import com.solrador.eycite.R;

/**
 * WIFI prompt to connect eHub dialog
 * 
 */
public class WifiPromptDialog
{
    /**
     * Request code the host activity should match in onActivityResult after the settings screen
     * returns.
     */
    public static final int ACT_REQ_WIFI_SETTING = 1001;

    private Dialog mDialog;
    private Activity mAct;
    private View mDialogView;
    private TextView mTitle;
    private TextView mMsgTV1;
    private TextView mMsgTV2;
    private TextView mWifiTV;

    private TextView mLeftBtn;
    private TextView mRightBtn;
    /**
     * Window attributes captured once in initDialog; each setter edits this object and writes it
     * back with setAttributes.
     */
    private WindowManager.LayoutParams layout_parem;
    
    /**
     * Stays false until initModuleForEhub sets it, so without that call the right button follows
     * the non-eHub rule.
     */
    private boolean mIsForEhub = false;

    public WifiPromptDialog(Activity act)
    {
        mAct = act;
        mDialogView = LayoutInflater.from(mAct.getApplicationContext()).inflate(R.layout.wifi_prompt_dialog, null);

        mTitle = (TextView) mDialogView.findViewById(R.id.text_view_title);
        mMsgTV1 = (TextView) mDialogView.findViewById(R.id.text_view_msg1);
        mMsgTV2 = (TextView) mDialogView.findViewById(R.id.text_view_msg2);
        mWifiTV = (TextView)mDialogView.findViewById(R.id.text_view_wifi);

        mLeftBtn = (TextView) mDialogView.findViewById(R.id.dialog_left_btn);
        mRightBtn = (TextView) mDialogView.findViewById(R.id.dialog_right_btn);

        initDialog();
    }

    private void initDialog()
    {
        mDialog = new Dialog(mAct, R.style.dialog);
        mDialog.setContentView(mDialogView);
        // Outside touches cancel by default; setTouchType can turn this off.
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        layout_parem = mDialog.getWindow().getAttributes();

        mLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                // The network type is read again here, so it reflects the state at the click
                // rather than when the texts were set.
                NetUtil.NetworkType netType = NetUtil.getNetworkType(mAct.getApplicationContext());
                String action = Settings.ACTION_WIFI_SETTINGS;
                // eHub mode always opens Wi-Fi settings; otherwise Wi-Fi settings open only when
                // the device is on Wi-Fi, and any other type, including no network, opens the main
                // settings screen.
                if (!mIsForEhub && netType != NetUtil.NetworkType.NET_WIFI) {
                    action = Settings.ACTION_SETTINGS;
                }
                Intent intent = new Intent(action);
                mAct.startActivityForResult(intent, ACT_REQ_WIFI_SETTING);
            }

        });
    }

    /**
     * Call before show() to set the texts from the current network state. The Wi-Fi branches show
     * the second message and the name again, so a reused instance follows the current state.
     */
    public void initModuleForEhub(boolean isForEhub) {
    	// init UI of warning dialog according to current network connect status
    	mIsForEhub = isForEhub;
		final NetUtil.NetworkType netType = NetUtil.getNetworkType(mAct.getApplicationContext());
    	String wifiName = NetUtil.getLocalWifiName(mAct.getApplicationContext());
    	// A missing name becomes an empty string, so the view is cleared instead of keeping a name
    	// from an earlier call.
    	if (wifiName == null) {
    	    wifiName = "";
    	}
    	mWifiTV.setText(wifiName);
    	// eHub mode uses title string10 and the other mode string11; in both, only the Wi-Fi case
    	// shows the second message and the network name, and every other case clears and hides
    	// them.
    	if(isForEhub) {
    		if (netType == NetUtil.NetworkType.NET_WIFI) {
        		mTitle.setText(mAct.getResources().getString(R.string.string10));
        		mMsgTV1.setText(mAct.getResources().getString(R.string.string12));
        		mMsgTV2.setText(mAct.getResources().getString(R.string.string13));
        		
        		mMsgTV2.setVisibility(View.VISIBLE);
        		mWifiTV.setVisibility(View.VISIBLE);
    		} else {
    			mTitle.setText(mAct.getResources().getString(R.string.string10));
    			mMsgTV1.setText(mAct.getResources().getString(R.string.string14));
    			mMsgTV2.setText("");
    			mMsgTV2.setVisibility(View.GONE);
    			mWifiTV.setVisibility(View.GONE);
    		}
    	} else {
    		switch (netType) {
    		
    		case NO_NET:
    			mTitle.setText(mAct.getResources().getString(R.string.string11));
    			mMsgTV1.setText(mAct.getResources().getString(R.string.string15));
    			mMsgTV2.setText("");
    			mMsgTV2.setVisibility(View.GONE);
    			mWifiTV.setVisibility(View.GONE);
    			break;
    		case NET_WIFI:
        		mTitle.setText(mAct.getResources().getString(R.string.string11));
        		mMsgTV1.setText(mAct.getResources().getString(R.string.string16));
        		mMsgTV2.setText(mAct.getResources().getString(R.string.string17));
        		mMsgTV2.setVisibility(View.VISIBLE);
        		mWifiTV.setVisibility(View.VISIBLE);
    		    break;
    		// Any type other than NO_NET and NET_WIFI gets message string18.
    		default:
    			mTitle.setText(mAct.getResources().getString(R.string.string11));
    			mMsgTV1.setText(mAct.getResources().getString(R.string.string18));
    			mMsgTV2.setText("");
    			mMsgTV2.setVisibility(View.GONE);
    			mWifiTV.setVisibility(View.GONE);
    			break;
    		}
    	}
    }
    
    public void setGravity(int type)
    {
        mDialog.getWindow().setGravity(type);
    }

	
    public void setTop(int top)
    {
        // Window y offset, applied relative to the current gravity.
        layout_parem.y = top;
        mDialog.getWindow().setAttributes(layout_parem);
    }
    
    public void setWidth(int width)
    {
        layout_parem.width = width;
        mDialog.getWindow().setAttributes(layout_parem);
    }

    public void setHeight(int height)
    {
        layout_parem.height = height;
        mDialog.getWindow().setAttributes(layout_parem);
    }

    public void setTouchType(int type)
    {

        // Any nonzero type turns off outside-touch cancel, and only 2 also swallows keys. Type 0
        // just removes the key listener and does not turn outside-touch cancel back on.
        if (type != 0)
        {
            mDialog.setCanceledOnTouchOutside(false);
            if (type == 2)
            {
                // Consume HOME and BACK so the dialog cannot be closed by keys
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean keyDown = true;
		    
						switch (keyCode) {
				    		case KeyEvent.KEYCODE_HOME:
				    		case KeyEvent.KEYCODE_BACK:
				    			keyDown = true;
				    		    break;
				
				    		default:
				    			keyDown = false;
				    		    break;
				    		}
					
						// Returning true consumes HOME and BACK, both down and up events; other
						// keys fall through to the dialog.
						return keyDown;
					}

                });

                
            }
        }
        else
        {
            mDialog.setOnKeyListener(null);
        }
    }

    public void show()
    {
    	// Any exception from show(), such as when the host activity's window is gone, is
    	// swallowed, so the call then does nothing.
    	try
    	{
    		if(null != mDialog)
    		{
    			mDialog.show();
    		}
    	}
    	catch(Exception ex)
    	{
    	}	
    }

    public void dismiss()
    {
        // The isShowing check makes repeat calls do nothing; both buttons dismiss through here.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    public boolean isShowing()
    {
        return mDialog.isShowing();
    }
}
