package com.welsano;

/**
 * One packet to an interface box: its 4-byte command, most significant byte first, then its data.
 */
public class SMBLMessage
{
	private final int mCommand;

	private SMBLMessage(int command)
	{
		mCommand = command;
	}

	/**
	 * Returns the message that the first length bytes of packet hold, or null when they are fewer than
	 * the 4 bytes of a command.
	 */
	public static SMBLMessage parsePacket(byte[] packet, int length)
	{
		if (length < 4)
			return null;
		return new SMBLMessage(((packet[0] & 0xFF) << 24) | ((packet[1] & 0xFF) << 16) | ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF));
	}

	public int getCommand()
	{
		return mCommand;
	}
}
