/*
 * Once registered with Gson, the factory answers only for exactly baseType. On reads it buffers
 * the element as a tree, asks the predicate for a label and hands the tree to the chosen adapter.
 * On writes it picks the adapter by the value's runtime class and adds no label of its own.
 * Subtypes are looked up at read time through labelToSubtype.
 */
package com.velralia.notifications.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads baseType polymorphically: the predicate maps each JSON element to a label, and the label
 * picks the registered subtype with that simple class name. An unregistered label reads as
 * baseType itself. The element is passed on whole, so its "type" field is kept.
 */
public class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private final Class<T> baseType;
    private final RuntimeTypeAdapterPredicate predicate;
    /**
     * Keys are simple class names, so two registered subtypes with the same simple name in
     * different packages overwrite each other, and the last one wins.
     */
    private final Map<String, Class<? extends T>> labelToSubtype = new HashMap<String, Class<? extends T>>();

    private RuntimeTypeAdapterFactory(Class<T> baseType, RuntimeTypeAdapterPredicate predicate) {
        this.baseType = baseType;
        this.predicate = predicate;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, RuntimeTypeAdapterPredicate predicate) {
        return new RuntimeTypeAdapterFactory<T>(baseType, predicate);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype) {
        labelToSubtype.put(subtype.getSimpleName(), subtype);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // The exact raw-type match makes Gson try other factories for everything else. It also
        // keeps the gson.getAdapter(subtype) call below from coming back here.
        if (type.getRawType() != baseType) {
            return null;
        }
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        // The delegate is the adapter Gson would use without this factory, so reading plain
        // baseType can't recurse into this one.
        final TypeAdapter<T> baseAdapter = gson.getDelegateAdapter(this, TypeToken.get(baseType));

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                // The whole element is buffered because the predicate must inspect it before an
                // adapter is chosen.
                JsonElement element = elementAdapter.read(in);
                if (element == null || element.isJsonNull()) {
                    return null;
                }
                // If the predicate returns "Foo" and class Foo was registered, Foo's adapter reads
                // the tree. An unregistered or null label gets null from the map and falls back to
                // the base adapter.
                Class<? extends T> subtype = labelToSubtype.get(predicate.process(element));
                TypeAdapter<? extends T> adapter = subtype == null ? baseAdapter : gson.getAdapter(subtype);
                @SuppressWarnings("unchecked")
                R result = (R) adapter.fromJsonTree(element);
                return result;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // The exact base class uses the delegate to avoid recursion. Any other class,
                // registered or not, is written by Gson's adapter for that class.
                TypeAdapter<Object> adapter = value.getClass() == baseType
                        ? (TypeAdapter<Object>) baseAdapter
                        : (TypeAdapter<Object>) gson.getAdapter(value.getClass());
                adapter.write(out, value);
            }
        };
    }
}
