/*
 * Application subclass whose startup only runs the inherited base-class initialisation.
 */
package com.zenvidor.play;

import com.dradelin.util.AidianApplication;

public class FPApplication extends AidianApplication 
{
    @Override
    public void onCreate() 
    {
        super.onCreate();
    }
}
