// Stand-in for Google's advertising id: one random id for the run.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import unnamed.xu;
import unnamed.xv;

public class AdvertisingIdClient {
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context) throws IOException, xu, xv {
        return INFO;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
