package com.mivovel.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 在Bean类上如果加上此注释，那么在使用{@link com.mivovel.widget.dao.BaseDao}.getTableName()方法可以获取当前的表的名称<br>
 * 注意：当前的方法仅适用于{@link com.mivovel.widget.dao.BaseDao}的子类，因为只有子类知道当前的表:
 * 使用：在Bean的类上注解和在获取时使用“dao.getTableName()”方式获取
 * For example:
 * <pre>
 *  @Table(name="User")
 *  public class User {
 *
 *   // The file content ...
 *  }
 * </pre>
 * 使用：自定义其他表名<br>
 * <pre>
 *  @Table(name="User")
 *  public class User {
 *   // 这个方法返回了data的表名
 *   @TABLE_NAME_COLUMN
 *   public String data = null;
 *  }
 * dao.save(user);
 * </pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * 表名
     *
     * @return
     */
    String name();

    /**
     * 在创建完成之后执行的sql语句，可以为空，如果不为空系统自动执行<br>
     * 注意：多个语句之间分隔符为“--”
     *
     * @return
     */
    String onCreated() default "";
}
