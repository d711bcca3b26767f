/*
 * Entry MIDlet that creates the shared AppProperties when constructed. On the first start it
 * builds the game, shows the game canvas and runs the game on its own thread. On stop it clears
 * the shared properties and releases, then shuts down, the runtime.
 */
package com.jalsatix.midlet;

import unnamed.AppProperties;
import unnamed.AppRuntime2;
import unnamed.GameCanvas;
import unnamed.GameMain;
import unnamed.MIDlet;

public final class XMIDlet extends MIDlet {
    /**
     * Static, so other classes reach it through the class; each constructor call replaces it and
     * onStop sets it to null.
     */
    public static AppProperties core;

    public XMIDlet() {
        core = new AppProperties(this);
    }

    @Override
    protected final void onStart() {
        // 判断用户是否第一次启动游戏
        if (core.game == null) {
            // 初始化
            core.game = new GameMain();
            // 加载初始界面
            AppProperties.getDisplay().setCurrent(GameCanvas.getInstance());
            // 启动主线程
            core.gameThread = new Thread(core.game);
            // The game runs on this thread, not on the thread that called onStart.
            core.gameThread.start();
        }
    }

    @Override
    public final void onStop() {
        // 资源回收
        core = null;
        // Releases the runtime before shutting it down, fetching the singleton again for each
        // call.
        AppRuntime2.getInstance().release();
        AppRuntime2.getInstance().shutdown();

    }

}
