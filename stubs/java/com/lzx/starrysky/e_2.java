// Stand-in for StarrySky (shortened com.lzx.starrysky.e): set-up, the app-wide player and extra players.
package com.lzx.starrysky;

import android.app.Application;

import com.lzx.starrysky.control.PlayerControl;
import com.lzx.starrysky.j.d_2;

public class e_2 {
    private static Application application;
    private static PlayerControl control;

    e_2() {
    }

    public static e_2 y(Application app) {
        application = app;
        return new e_2();
    }

    public void C(boolean on) {
    }

    public void B(boolean on) {
    }

    public void D(boolean on) {
    }

    public void s(boolean on) {
    }

    public void q() {
        control = new PlayerControl(application);
    }

    public static PlayerControl E() {
        return control;
    }

    public static d_2 A(int index) {
        return new d_2(application);
    }
}
