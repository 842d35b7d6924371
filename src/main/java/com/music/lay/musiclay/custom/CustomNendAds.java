/*
 * Declares an empty public class with no fields or methods.
 */
package com.music.lay.musiclay.custom;

public class CustomNendAds {
}
