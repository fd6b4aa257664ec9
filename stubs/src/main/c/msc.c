/*
 * Stand-in for libmsc, the native engine of the iFlytek speech SDK that the phone app downloads as
 * its voice plugin (the real one can't be had here). The com.iflytek.cloud stand-in needs no
 * native code, so this is an empty library: it only has to load with System.load.
 */
int msc_stand_in(void) {
    return 0;
}
