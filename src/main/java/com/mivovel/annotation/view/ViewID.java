package com.mivovel.annotation.view;

import android.support.annotation.IdRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用方法<br/>
 * <pre>
 * @ContentView(value = R.layout.main_topic)
 * public class TopicActivity extends Activity {
 *      @ViewID(value = R.id.xxx)
 *      private TextView xxx;
 *
 * }
 * </pre>
 *
 * @see ContentView
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewID {
    /**
     * This view is looked up in the ContentView layout's root. If the view is absent, the field is
     * set to null.
     */
    @IdRes
    int value();
}
