// Part of the Firestore stand-in: reads the documents from the JSON data file and maps them onto
// objects through their public setters.
package com.google.firebase.firestore;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Documents {
    static final String DATA_PROPERTY = "firestore.data";
    static final String DEFAULT_DATA = "stubs/data/catalog.json";

    private Documents() {
    }

    /**
     * The documents of one collection; a collection missing from the file is empty. Whole numbers
     * become Long and other numbers Double, as Firestore stores them.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> read(String collection) throws IOException {
        File file = new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
        Map<String, Object> root;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(reader, Map.class);
        } catch (RuntimeException e) {
            throw new IOException("Cannot read Firestore data from " + file, e);
        }
        Object docs = root == null ? null : root.get(collection);
        return docs instanceof List ? (List<Map<String, Object>>) docs : new ArrayList<>();
    }

    static <T> T toObject(Map<String, Object> doc, Class<T> clazz) {
        T bean;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make a " + clazz.getName()
                    + ": it needs a constructor without arguments", e);
        }
        Map<String, Method> setters = setters(clazz);
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            // Keys without a public setter are skipped silently in this stub, whereas real
            // Firestore also fills public fields and warns about properties it cannot map.
            Method setter = setters.get(entry.getKey());
            if (setter == null) {
                continue;
            }
            Object value = convert(entry.getValue(), setter.getGenericParameterTypes()[0],
                    entry.getKey());
            if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                continue;
            }
            try {
                setter.invoke(bean, value);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Setting field '" + entry.getKey() + "' of "
                        + clazz.getName() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return bean;
    }

    /** Property name (setItemOrder gives itemOrder) to public setter, leaving out @Exclude. */
    private static Map<String, Method> setters(Class<?> clazz) {
        Map<String, Method> setters = new HashMap<>();
        for (Method method : clazz.getMethods()) {
            String name = method.getName();
            if (!name.startsWith("set") || name.length() == 3 || method.getParameterCount() != 1
                    || Modifier.isStatic(method.getModifiers()) || method.isBridge()
                    || method.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            setters.putIfAbsent(Character.toLowerCase(name.charAt(3)) + name.substring(4), method);
        }
        return setters;
    }

    private static Object convert(Object value, Type type, String field) {
        Class<?> target = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (value == null) {
            return null;
        }
        if (value instanceof List && target.isAssignableFrom(ArrayList.class)) {
            Type itemType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, itemType, field));
            }
            return list;
        }
        if (target.isInstance(value)) {
            return value;
        }
        // Here any number fits any numeric target by Java's narrowing, so a Double 2.7 becomes int
        // 2 and a Long beyond int range wraps; real Firestore throws a conversion error for
        // fractional or out-of-range values instead.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (target == Long.class || target == long.class) return number.longValue();
            if (target == Integer.class || target == int.class) return number.intValue();
            if (target == Double.class || target == double.class) return number.doubleValue();
            if (target == Float.class || target == float.class) return number.floatValue();
        }
        if (value instanceof Boolean && target == boolean.class) {
            return value;
        }
        throw new RuntimeException("Cannot convert a value of type " + value.getClass().getName()
                + " to " + target.getName() + " (field '" + field + "')");
    }
}
