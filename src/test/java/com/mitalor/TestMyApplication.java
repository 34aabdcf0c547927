package com.mitalor;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers
 * (lifecycle, Firebase, Facebook) before Application.onCreate. Robolectric uses this class in
 * place of MyApplication.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            // A device starts the process once, Robolectric each test: the lifecycle dispatcher's
            // run-once flag is cleared so that it hooks this test's application too.
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            // Likewise the process lifecycle starts anew, without the observers and the started
            // activities of earlier tests, so this test's first activity start sends ON_START.
            LifecycleOwner process = ProcessLifecycleOwner.get();
            Object[][] fresh = {{"mRegistry", new LifecycleRegistry(process)}, {"mStartedCounter", 0},
                    {"mResumedCounter", 0}, {"mPauseSent", true}, {"mStopSent", true}};
            for (Object[] value : fresh) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) value[0]);
                field.setAccessible(true);
                field.set(process, value[1]);
            }
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
