/*
 * Three named custom event platform slots, declared as constants without data.
 */
package ads.adapter;

public enum XCustomEventPlatformEnum {
    XCustomEventPlatform_1, XCustomEventPlatform_2, XCustomEventPlatform_3;
}
