/*
 * Gson adapter factory for exactly one class. Each value is read as a JsonElement tree, a subclass
 * may edit the tree, and the result is then bound with the adapter Gson would otherwise use;
 * writing does the reverse. Subclasses override only the two hooks, because create is final.
 */
package com.mirotra.customer.core.common.network.misc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Adapter factory for one class that lets a subclass edit the JSON tree of that class: after it is
 * read and before it is bound, and after the value is turned into a tree and before it is written.
 */
public abstract class CustomizedTypeAdapterFactory<C> implements TypeAdapterFactory {
    private final Class<C> customizedClass;

    public CustomizedTypeAdapterFactory(Class<C> customizedClass) {
        this.customizedClass = customizedClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The raw type must equal the class exactly; subclasses of it and other types get null, so
        // Gson asks the next factory.
        return type.getRawType() == customizedClass
                ? (TypeAdapter<T>) customizeMyClassAdapter(gson, (TypeToken<C>) type)
                : null;
    }

    private TypeAdapter<C> customizeMyClassAdapter(Gson gson, TypeToken<C> type) {
        // getDelegateAdapter skips this factory, so the delegate is the next adapter for the type
        // and using it does not come back here.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                JsonElement tree = delegate.toJsonTree(value);
                beforeWrite(value, tree);
                elementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                // The hook edits the tree in place; it cannot replace the root, as it returns
                // void.
                afterRead(tree);
                return delegate.fromJsonTree(tree);
            }
        };
    }

    /**
     * Edits serialized, the tree written for value.
     */
    protected void beforeWrite(C value, JsonElement serialized) {
    }

    /**
     * Edits deserialized, the tree read, before it is bound to the class.
     */
    protected void afterRead(JsonElement deserialized) {
    }
}
