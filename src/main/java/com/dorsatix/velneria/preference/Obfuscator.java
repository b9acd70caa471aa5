package com.dorsatix.velneria.preference;

/**
 * Reversibly obfuscates and unobfuscates string data.
 */
public interface Obfuscator {
    String obfuscate(String original);
    String unobfuscate(String obfuscated) throws Exception;
}
