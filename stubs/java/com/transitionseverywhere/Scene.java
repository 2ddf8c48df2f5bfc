// Stand-in for the Transitions Everywhere library (not served here).
package com.transitionseverywhere;

import android.content.Context;
import android.view.ViewGroup;

public class Scene {
    private android.transition.Scene scene;

    public static Scene getSceneForLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        // A new wrapper is made on each call, while the library caches one Scene per root and
        // layout.
        Scene result = new Scene();
        result.scene = android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context);
        return result;
    }

    public void setEnterAction(Runnable action) {
        scene.setEnterAction(action);
    }

    public void setExitAction(Runnable action) {
        scene.setExitAction(action);
    }

    public void enter() {
        scene.enter();
    }
}
