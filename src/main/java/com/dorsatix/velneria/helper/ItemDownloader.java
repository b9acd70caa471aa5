/*
 * Declares a Thread subclass that adds no members or behaviour.
 */
package com.dorsatix.velneria.helper;

public class ItemDownloader extends Thread
{
}
