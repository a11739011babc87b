package com.mivovel.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用方法：
 * 1、在Bean中的属性上添加注释：@Column(name = COLUMN.C_TAG_CONTENT,property = "getId()")
 * 2、或者不添加property，或者在Dao中重写method getPropertyValue
 * 3、添加完成之后执行sql语句：
 * sql = sql.concat(NoSQL.getCreatedSql(getTableName(), getClass(), isAutoIncrement()))
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 列名称
     *
     * @return 列名称
     */
    String name();

    /**
     * 主键或自增长ID
     *
     * @return 是否是主键或自增长ID
     */
    boolean isId() default false;

    /**
     * 自动生成
     * <p>
     * 比如时间<br/>
     * 自动生成效果：userid,username,createtime,(当前时间)<br/>
     * 非自动生成需要手动赋值：userid,username,createtime,(等待时间);
     *
     * @return 获得自动生成效果
     */
    boolean isAuto() default true;

    /**
     * 获取属性对应的值(主键ID不要使用此注解)
     * <p>
     * 示例：getId().<br/>
     * 示例：getDataById().getTitle();
     *
     * @return 返回属性对应的获取
     */
    String property() default "";
}
