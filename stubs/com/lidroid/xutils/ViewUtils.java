/* Stand-in for xUtils' com.lidroid.xutils.ViewUtils (no registry serves it): binds each @OnClick method of an activity to clicks on its views. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Activity activity) {
        // Only @OnClick methods are bound; xUtils' inject also fills @ViewInject fields.
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                activity.findViewById(id).setOnClickListener(view -> {
                    try {
                        method.invoke(activity, view);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }
}
