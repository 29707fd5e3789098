/*
 * Maps a model class to SQLite by reflection. At construction it records the class's public
 * non-static fields and their names in one fixed order. onCreate turns that list into a CREATE
 * TABLE statement. object2ContentValues copies an instance's values into ContentValues for insert
 * or update, and setObjectData copies a cursor row back into an instance by column position.
 * Reading by position relies on the query selecting columns in the order of getStringFields(), so
 * flds and stringFields must stay index-aligned.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class DBHelperTool<T> {
    /**
     * Index-aligned with flds: stringFields[i] is the name of flds[i].
     */
    private String[] stringFields = null;    //所有属性名字字符串
    private Field[] flds = null;    //所有属性

    /**
     * 传递模型的Class对象实例化此类
     */
    public DBHelperTool(Class<T> clazz) {
        this.initAllDatas(clazz);
    }

    /**
     * 获取当前模型中的所有公有非静态属性及其名字
     */
    private void initAllDatas(Class<T> clazz) {
        // getFields returns only public fields, inherited ones included, so fields that are
        // private behind getters and setters are not mapped; the order is whatever reflection
        // reports.
        Field[] totalflds = clazz.getFields();
        ArrayList<Field> usageFields = new ArrayList<Field>(totalflds.length);
        for (int index = 0; index < totalflds.length; index++) {
            // Static fields are skipped so that constants do not become columns.
            if (!Modifier.isStatic(totalflds[index].getModifiers()))
                usageFields.add(totalflds[index]);
        }
        flds = new Field[usageFields.size()];
        stringFields = new String[flds.length];
        for (int i = 0; i < flds.length; i++) {
            flds[i] = usageFields.get(i);
            stringFields[i] = flds[i].getName();
        }
    }

    /**
     * 基于合适的方式动态创建表
     */
    public void onCreate(SQLiteDatabase db, String TABLE_NAME) {
        StringBuilder sDBBuilder = new StringBuilder();
        sDBBuilder.append("(");
        // For fields int id and String name in class Foo the loop yields "(id INTEGER default
        // 0,name nvarchar default \"\"," and the trailing comma is then removed before ")" is
        // added.
        for (Field field : flds) {
            Class<?> typeClazz = field.getType();
            sDBBuilder.append(field.getName());
            if (typeClazz == String.class) {
                sDBBuilder.append(" nvarchar default \"\",");
            } else if (typeClazz == int.class || typeClazz == boolean.class || typeClazz == long.class) {
                sDBBuilder.append(" INTEGER default 0,");
            } else {
                // Other types, such as float or List, get a column with no declared type, yet
                // setObjectData and object2ContentValues skip those fields.
                sDBBuilder.append(",");
            }
        }
        sDBBuilder.deleteCharAt(sDBBuilder.length() - 1);
        sDBBuilder.append(")");
        String tableCreateString = "CREATE TABLE " + TABLE_NAME + sDBBuilder.substring(0);
        db.execSQL(tableCreateString);
        System.out.println("创建表" + tableCreateString);
    }

    /**
     * 为模型实例赋值
     */
    public void setObjectData(T t, Cursor cursor) {
        for (int i = 0; i < flds.length; i++) {
            // Each field has its own try, so a field that fails keeps its default and the
            // remaining fields still load.
            try {
                Class<?> typeClazz = flds[i].getType();
                if (typeClazz == int.class) {
                    flds[i].set(t, cursor.getInt(i));
                } else if (typeClazz == String.class) {
                    flds[i].set(t, cursor.getString(i));
                } else if (typeClazz == boolean.class) {
                    // Any stored value other than 1 reads back as false.
                    flds[i].set(t, cursor.getInt(i) == 1);
                } else if (typeClazz == long.class) {
                    flds[i].set(t, cursor.getLong(i));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 将模型实例转换为ContentValues
     */
    public ContentValues object2ContentValues(T t) {
        ContentValues cv = new ContentValues();
        // A single exception stops the loop and returns the values gathered so far.
        try {
            for (int i = 0; i < flds.length; i++) {
                String name = stringFields[i];
                Object value = flds[i].get(t);
                Class<?> typeClazz = flds[i].getType();
                if (typeClazz == int.class) {
                    cv.put(name, (Integer) value);
                } else if (typeClazz == String.class) {
                    cv.put(name, (String) value);
                } else if (typeClazz == boolean.class) {
                    // Booleans are stored as 1 or 0, which matches the == 1 test in setObjectData.
                    cv.put(name, ((Boolean) value) ? 1 : 0);
                } else if (typeClazz == long.class) {
                    cv.put(name, (Long) value);
                }
            }
        } catch (Exception e) {
        }
        return cv;
    }

    public Field[] getFlds() {
        return flds;
    }

    /**
     * Replacing flds without also replacing stringFields breaks the index pairing that every
     * mapping method depends on.
     */
    public void setFlds(Field[] flds) {
        this.flds = flds;
    }

    public String[] getStringFields() {
        return stringFields;
    }

    /**
     * Must stay the same length and order as flds, because query projections and ContentValues
     * keys both come from this array.
     */
    public void setStringFields(String[] stringFields) {
        this.stringFields = stringFields;
    }
}
