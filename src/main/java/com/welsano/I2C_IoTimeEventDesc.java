package com.welsano;

/**
 * Timing of one I/O event, handed to writeBytes. No link reads it.
 */
public class I2C_IoTimeEventDesc
{
}
