package com.mivovel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通过此方法进行本地HTML文件缓存保存和读取.
 * 支持基本URL和windows.location.href.
 * <p/>
 * <a>http://www.baidu.com</a>
 * window.location.href
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HTML {
}
