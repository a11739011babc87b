/*
 * Keeps a shared map from Java class name to the ColumnConverter for that type. A static block
 * fills it with primitives, their wrappers, byte[], Date, String and CharSequence. Lookups use
 * Class.getName(), so a primitive and its wrapper share one converter instance. A class that
 * itself implements ColumnConverter is instantiated through its no-argument constructor on first
 * lookup and cached under its own name. registerConverter can add a type or replace a built-in
 * entry.
 */
package com.mivovel.common.sql.converter;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述: 栏位转换工具
 *
 */
@SuppressWarnings("rawtypes")
public class ColumnConverterImp {

    /**
     * Only static members are used, so instances are not created.
     */
    private ColumnConverterImp() {

    }

    /**
     * COLUMN TYPE
     */
    private static final ConcurrentHashMap<String, ColumnConverter> TYPE
            = new ConcurrentHashMap<String, ColumnConverter>();

    static {
        // boolean
        ColumnConverter converter = new BooleanConverter();
        // boolean.class.getName() is "boolean" while the wrapper's is "java.lang.Boolean", so each
        // type needs both keys.
        TYPE.put(boolean.class.getName(), converter);
        TYPE.put(Boolean.class.getName(), converter);

        // byte[]
        converter = new ByteArrayConverter();
        TYPE.put(byte[].class.getName(), converter);

        // byte
        converter = new ByteConverter();
        TYPE.put(byte.class.getName(), converter);
        TYPE.put(Byte.class.getName(), converter);

        // char
        converter = new CharConverter();
        TYPE.put(char.class.getName(), converter);
        TYPE.put(Character.class.getName(), converter);

        // date
        converter = new DateConverter();
        TYPE.put(Date.class.getName(), converter);

        // double
        converter = new DoubleConverter();
        TYPE.put(double.class.getName(), converter);
        TYPE.put(Double.class.getName(), converter);

        // float
        converter = new FloatConverter();
        TYPE.put(float.class.getName(), converter);
        TYPE.put(Float.class.getName(), converter);

        // int
        converter = new IntegerConverter();
        TYPE.put(int.class.getName(), converter);
        TYPE.put(Integer.class.getName(), converter);

        // long
        converter = new LongConverter();
        TYPE.put(long.class.getName(), converter);
        TYPE.put(Long.class.getName(), converter);

        // short
        converter = new ShortConverter();
        TYPE.put(short.class.getName(), converter);
        TYPE.put(Short.class.getName(), converter);

        // string
        converter = new StringConverter();
        TYPE.put(String.class.getName(), converter);
        converter = new StringConverter();
        TYPE.put(CharSequence.class.getName(), converter);
    }

    /**
     * 获取列转换器
     * @param columnType 列类型
     * @return ColumnConverter
     */
    public static ColumnConverter getColumnConverter(Class columnType) {
        ColumnConverter result = null;
        // Matching is by exact class name, so a subclass such as java.sql.Timestamp does not find
        // the Date entry.
        if (TYPE.containsKey(columnType.getName())) {
            result = TYPE.get(columnType.getName());
        } else if (ColumnConverter.class.isAssignableFrom(columnType)) {
            try {
                result = (ColumnConverter) columnType.newInstance();
                if (result != null) {
                    TYPE.put(columnType.getName(), result);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            // Every path that finds no converter ends here, so the method returns a non-null
            // converter or throws.
            throw new RuntimeException("Database  Not Support: " + columnType.getName() + ", please impl Converter or use ConverterFactory#registerConverter(...)");
        }
        return result;
    }

    /**
     * 注册列转换器
     * @param Type 列类型
     * @param converter 列转换器
     */
    public static void registerConverter(Class Type, ColumnConverter converter) {
        // put replaces any existing entry for that exact name; registering for Integer.class
        // replaces the wrapper's converter, while int keeps IntegerConverter.
        TYPE.put(Type.getName(), converter);
    }

    /**
     * 是否支持列转换器
     * @param Type 列类型
     * @return boolean
     */
    public static boolean isSupportConverter(Class Type) {
        // Follows the same lookup as getColumnConverter but answers false instead of throwing, and
        // caches a newly created converter so a later getColumnConverter finds it directly.
        boolean result = true;
        if (!TYPE.containsKey(Type.getName())) {
            if (ColumnConverter.class.isAssignableFrom(Type)) {
                try {
                    ColumnConverter converter = (ColumnConverter) Type.newInstance();
                    if (converter != null) {
                        TYPE.put(Type.getName(), converter);
                    }
                    result = converter != null;
                } catch (Throwable e) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }
}
