/*
 * Parses reply frame 0x81, which holds one device reading. Payload bytes 3 and 4 choose between a
 * set of temperatures and a supply voltage. A voltage is also mapped by calculatePower to a level
 * from 1 to 100.
 */
package com.lornelix.reditemp.bean;

import com.lornelix.android.util.DataUtil;

public class RevAntData extends CmdBaseBean {
	/**
	 * Stored as the signed byte -127.
	 */
	public static final byte CMD=(byte)(0x81&0xff);
	private static final double MAX_VOLTS=2.9;
	private static final double MIN_VOLTS=2.0;
	private int valueType=0;//0温度值，1电压值
	private int deviceNum=0;//设备号
	private double tempValue=0d;
	private double minTempValue=0d;
	private double maxTempValue=0d;
	private double powerVolts=0d;
	private int power=0;
	@Override
	protected byte onGetCmd() {
		return CMD;
	}

	@Override
	protected boolean onIsRev() {
		return true;
	}

	@Override
	protected byte[] onPackageData() {
		return null;
	}

	@Override
	protected boolean onParseData(byte[] data) {
		boolean result=true;
		// Needs at least 15 payload bytes, and the marker bytes 0, 1 and 14 must match.
		if (data[0]==0x11&&data[1]=='N'&&data[14]==0x19)
		{	
			byte[]tmp=new byte[]{data[12],data[13]};
			deviceNum=DataUtil.byteToInt(tmp);
			if (data[3] == 0x01 && data[4] == (byte) 0xff)
			{
				valueType=0;
				short tmpInt=(short)((data[10] & 0xff) << 8);
				// Signed 16-bit value with byte 10 high and byte 9 low, in hundredths: 0x09,0xC4
				// gives 2500, so 25.00.
				tempValue=(short)((data[9] & 0xff) | tmpInt);
				tempValue/=100;
				// The max is 12 bits, byte 8 over the low nibble of byte 7, and bit 11 marks a
				// negative: 0xFF and 0 give 0xFF0, which is -16, so -1.6.
				tmpInt=(short)((data[8] & 0xff) << 4);
				tmpInt=(short)((data[7]&0x0f)|tmpInt);
				if ((tmpInt&0x0800)>0)
				{
					tmpInt=(short) (tmpInt|0xfffff000);
					
				}
				maxTempValue=tmpInt;
				maxTempValue/=10;
				// The min takes the high nibble of byte 7 as bits 8 to 11 over byte 6,
				// sign-extended and scaled the same way.
				tmpInt=(short)(((data[7] & 0xff) << 4) & 0x0f00);
				tmpInt=(short)((data[6]&0xff) | tmpInt);
				if ((tmpInt&0x0800)>0)
				{
					tmpInt=(short) (tmpInt|0xfffff000);
				}
				minTempValue=tmpInt;
				minTempValue/=10;
			}else if(data[3] == 0x52 && data[4] ==(byte) 0xff)
			{
				valueType=1;
				int tmpInt=(data[9] & 0xFF);
				double s=(tmpInt/256d);
				// Whole volts come from the low nibble of byte 10 and the fraction from byte
				// 9/256, so 0x02,0x80 gives 2.5.
				powerVolts=(data[10]&0x0f)+s;
				calculatePower();
			}else {
				result=false;
			}
		}else {
			result=false;
		}
		
		return result;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(int deviceNum) {
		this.deviceNum = deviceNum;
	}

	public double getTempValue() {
		return tempValue;
	}

	public void setTempValue(double tempValue) {
		this.tempValue = tempValue;
	}

	public double getMinTempValue() {
		return minTempValue;
	}

	public void setMinTempValue(double minTempValue) {
		this.minTempValue = minTempValue;
	}

	public double getMaxTempValue() {
		return maxTempValue;
	}

	public void setMaxTempValue(double maxTempValue) {
		this.maxTempValue = maxTempValue;
	}

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public int getPower() {
		return power;
	}

	private void calculatePower() {
		if (powerVolts>=MAX_VOLTS)
		{
			power=100;
		}else if (powerVolts<=MIN_VOLTS)
		{
			power=1;
		}else {
			// Linear between the limits and truncated: 2.5 V gives (1-0.4/0.891)*100 ≈ 55.1, so
			// 55.
			double d=(1-(MAX_VOLTS-powerVolts)/0.891)*100;
			power=(int)d;
		}
	}

	
}
