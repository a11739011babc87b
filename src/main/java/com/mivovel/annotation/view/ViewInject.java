/*
 * Fills the fields of an activity, fragment or holder object with views from the layout named by
 * its class's ContentView annotation, matching each ViewID field to a view by id. Every entry
 * point leads into the private inject, which either takes or inflates the root view. It then
 * replays a field-to-id list cached in REC, or scans the class's declared fields and records the
 * list it builds. The cache key joins the class name and the layout id, so the same class used
 * with another layout gets its own entry.
 */
package com.mivovel.annotation.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是注解注入的实现类，它实现了内部的因为注解而实现的注入机制
 *
 * @see ContentView
 * @see ViewID
 */
public class ViewInject {
    /**
     * 记录保存注释管理ID
     */
    private static final Map<String, List<Object[]>> REC = new HashMap<>();

    private ViewInject() {
    }

    /**
     * 注入注解
     *
     * @param act
     */
    public static void inject(Activity act) {
        // The activity sets the layout itself and then injects against its decor view. The private
        // inject finds the same annotation and uses that view as the root instead of inflating.
        ContentView cv = act.getClass().getAnnotation(ContentView.class);
        if (cv != null) {
            int layoutId = cv.value();
            act.setContentView(layoutId);
            inject(act, act, act.getWindow().getDecorView());
        }
    }

    /**
     * 注入注解
     *
     * @param frg
     */
    public static View inject(Fragment frg) {
        View view = null;
        ContentView cv = frg.getClass().getAnnotation(ContentView.class);
        if (cv != null) {
            int layoutId = cv.value();
            Context context = frg.getContext();
            // The layout is inflated with no parent, so the root's XML layout params are not
            // applied. The method returns null when the fragment has no ContentView.
            view = inject(context, frg, LayoutInflater.from(context).inflate(layoutId, null));
        }
        return view;
    }

    /**
     * 注入注解<br/>
     * 适用于HolderView等不是实际view继承的类作为view holder进行注入<br/>
     *
     * @param holder 需要注入注解的到的View Holder
     */
    public static View inject(Context cxt, Object holder) {
        // A null root makes the private inject inflate the annotated layout itself and return it.
        return inject(cxt, holder, null);
    }

    public static View inject(Object holder, View v) {
        // The context is taken from v, so v must not be null.
        return inject(v.getContext(), holder, v);
    }

    @SuppressWarnings("ResourceType")
    private static View inject(Context context, Object holder, View r) {
        View root = null;
        Class<?> cls = holder.getClass();
        ContentView cv = cls.getAnnotation(ContentView.class);
        // Without a ContentView on the holder's class, this returns null and no field is touched,
        // even when a root was passed in.
        if (cv != null) {
            int layoutId = cv.value();
            if (r == null) {
                root = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                root = r;
            }

            // 缓存每个类的注入映射以提升性能
            // 获得此类的key：全限类名
            String key = cls.getName() + ":" + layoutId;
            // For example, class com.example.Foo with layout 7 gives the key "com.example.Foo:7".
            List<Object[]> list = REC.get(key);
            if (list != null) {
                // 从缓存中读取映射表ID
                recValue(holder, list, root);
            } else {
                // 没有缓存自己设置然后记录在缓存中
                Field[] fields = cls.getDeclaredFields();
                setValue(holder, fields, root, key);
            }
        }
        return root;
    }

    private Field[] getFields(Class cls) {
        List<Field> fields = new ArrayList<>();
        while (cls != null) {
            Field[] fs = cls.getDeclaredFields();
            for (Field field : fs) {
            }
        }
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * 从缓存中读取内容添加到holder
     *
     * @param holder
     * @param fields
     * @param root
     */
    static void recValue(Object holder, List<Object[]> fields, View root) {
        for (Object[] obj : fields) {
            // Each recorded pair holds the Field at index 0 and the boxed view id at index 1.
            Field field = (Field) obj[0];
            int id = (int) obj[1];
            // findViewById returns null for an id that is not under this root, and that null is
            // written into the field.
            View v = root.findViewById(id);
            field.setAccessible(true);
            try {
                field.set(holder, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从注解中注入set到缓存
     *
     * @param holder
     * @param fields
     * @param root
     * @param key
     */
    static void setValue(Object holder, Field[] fields, View root, String key) {
        if (fields != null) {
            List<Object[]> list = new ArrayList<>();
            for (Field field : fields) {
                ViewID view = field.getAnnotation(ViewID.class);
                // Fields without ViewID are skipped and not recorded.
                if (view != null) {
                    View v = root.findViewById(view.value());
                    field.setAccessible(true);
                    try {
                        field.set(holder, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 放入到集合当中放入到缓存
                    list.add(new Object[]{field, view.value()});
                    field.setAccessible(false);
                }
            }
            // An empty list is not stored, so a class with no ViewID fields is scanned again on
            // every call.
            if (!list.isEmpty()) {
                REC.put(key, list);
            }
        }
    }
}
