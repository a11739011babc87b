package com.mivovel.annotation.view;

import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用这个方法需要先注入task，然后在需要注入的bean上添加此方法以及ID注入<br/>
 * 添加如下：
 * <pre>
 * @ContentView(value = R.layout.main_topic)
 * public class TopicActivity extends Activity {
 *      @ViewID(value = R.id.xxx)
 *      private TextView xxx;
 *
 * }
 * </pre>
 *
 * @see ViewID
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    /**
     * This layout is inflated by ViewInject, or set as the Activity content, before any ViewID
     * field is looked up in it.
     */
    @LayoutRes
    int value();
}
