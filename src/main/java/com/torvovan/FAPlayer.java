package com.torvovan;

/**
 * The player fragments keep one; all decoding goes through FADecoderJni.
 */
public class FAPlayer {
}
