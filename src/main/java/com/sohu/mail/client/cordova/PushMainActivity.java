package com.sohu.mail.client.cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The main screen: the mail web app from config.xml's content src, with every plugin of config.xml.
 */
public class PushMainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
