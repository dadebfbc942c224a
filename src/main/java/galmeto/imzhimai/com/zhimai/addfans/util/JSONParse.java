/*
 * Turns a JSON string whose "data" member holds an array of objects into a list of instances of a
 * given class, by reflection. parse makes one instance per array element and, for each field the
 * class declares, reads the member of the same name as a string and hands it to setValueByName,
 * which calls the matching public setter.
 */
package galmeto.imzhimai.com.zhimai.addfans.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json解析工具，通过反射解析成List数据列表
 */
public class JSONParse {
    // [注意]data对应的数组需要去解析，data里面的属性名称必须跟实体对象中的字段名称相同
    private static String RESULT_DATA = "data";

    public static <T> List<T> parse(Class<T> cls, String jsonStr) {
        List<T> list = new ArrayList<T>();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            JSONArray jsonArray = JsonUtility.getJSONArray(jo, RESULT_DATA);
            T objT;
            String value = "";
            JSONObject obj;
            // Only fields declared by the class itself are read; inherited fields are not filled.
            Field[] field = cls.getDeclaredFields();
            if (jsonArray != null) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    // Needs an accessible no-argument constructor; if creation fails, the catch
                    // below ends parsing.
                    objT = cls.newInstance();
                    for (Field classField : field) {
                        obj = jsonArray.getJSONObject(j);
                        // A missing or JSON-null member becomes "0". For example,
                        // {"data":[{"name":"a"}]} with fields name and age calls setName("a") and
                        // setAge("0").
                        value =
                                JsonUtility.getString(obj, classField.getName(), "0");
                        setValueByName(objT, classField.getName(), value);
                    }
                    list.add(objT);
                }
            }
        } catch (Exception e) {
            // Any failure, including invalid JSON, ends parsing and returns the elements built so
            // far, which may be none.
            System.out.println("json解析-->" + e);
        }
        return list;
    }

    private static void setValueByName(Object object, String name, Object value) {
        String param = name;
        // Builds the setter name from the field name, e.g. "name" becomes "setName".
        String methodName =
                "set" + Character.toUpperCase(param.charAt(0))
                        + param.substring(1);
        Method method = null;
        try {
            // The value is always a String here, so only setters taking a String match; for other
            // fields NoSuchMethodException is printed and the field keeps its default.
            method =
                    object.getClass().getMethod(methodName, value.getClass());
            method.invoke(object, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

}
