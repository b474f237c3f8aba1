/*
 * Provides a base for Parcelable models whose concrete subclass is chosen by an enum value, plus a
 * Gson adapter factory that maps that choice to JSON made of a type field and a data object. On
 * read, the adapter finds the type field under its custom or default name and lifts the data
 * object's keys to the top level. It then parses the enum, asks the subclass factory for the
 * concrete class and lets Gson's next adapter bind it. On write it does the reverse: the
 * delegate's output is split so every key except the type field is nested under the data field.
 * Parcels written here carry only the type.
 */
package com.welvator.common.utils.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The class for serialization JSON objects with different type of embedded objects
 */

public abstract class TypedObject<T extends Enum> implements Parcelable {
    /**
     * The field is public and mutable because the adapter overwrites it after binding. equals and
     * hashCode here use only this value, and both require it to be non-null.
     */
    public T type;

    protected TypedObject(T type) {
        this.type = type;
    }

    /**
     * Reads back the single value written by writeToParcel, so anything a subclass adds to the
     * parcel must come after it, in the same order on both sides.
     */
    protected TypedObject(Parcel in) {
        //noinspection unchecked
        type = (T) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class equality, so two different subclasses that share a type value are never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        TypedObject that = (TypedObject) o;
        return type.equals(that.type);

    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A subclass of this factory supplies getClassByType. The field names default to "type" and
     * "data", but either can be overridden, and reading still falls back to the defaults.
     */
    public static abstract class AdapterFactory<T extends Enum, B extends TypedObject<T>> implements TypeAdapterFactory {

        protected static final String DEFAULT_DATA_FIELD_NAME = "data";
        final static String DEFAULT_TYPE_FIELD_NAME = "type";

        private final Class<B> baseClass;
        private final String typeFieldName;
        private final String dataFieldName;
        private final Type typeFieldType;


        protected AdapterFactory(Class<B> baseClass) {
            this(baseClass, DEFAULT_TYPE_FIELD_NAME, DEFAULT_DATA_FIELD_NAME);
        }

        @SuppressWarnings("unchecked")
        protected AdapterFactory(Class<B> baseClass, String typeFieldName, String dataFieldName) {
            this.baseClass = baseClass;
            this.typeFieldName = typeFieldName;
            this.dataFieldName = dataFieldName;
            // Requires baseClass to extend a parameterized TypedObject directly, e.g. class Foo
            // extends TypedObject<FooType>, which gives FooType. If the superclass is not
            // parameterized the cast throws, and with a generic intermediate class argument 0
            // belongs to that class instead.
            ParameterizedType argType = (ParameterizedType) baseClass.getGenericSuperclass();
            typeFieldType = argType.getActualTypeArguments()[0];
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
            final Class<? super R> requestedClass = type.getRawType();
            // Matches the base class and every subclass, so asking for a concrete subclass also
            // goes through this adapter. Returning null for other types lets Gson try the next
            // factory.
            if (baseClass == requestedClass || baseClass.isAssignableFrom(requestedClass)) {

                return new TypeAdapter<R>() {

                    @Override
                    public R read(JsonReader in) throws IOException {
                        // The whole value is parsed into a tree first because fields must be moved
                        // around before binding.
                        JsonElement jsonElement = Streams.parse(in);
                        if (jsonElement.isJsonNull()) {
                            return null;
                        }

                        final JsonObject jsonObject = jsonElement.getAsJsonObject();
                        JsonElement embeddedTypeElement = jsonObject.get(typeFieldName);

                        // Falls back to "type" when the custom name is absent. Parsing fails only
                        // when neither field exists.
                        if (embeddedTypeElement == null) {
                            if (jsonObject.has(DEFAULT_TYPE_FIELD_NAME)) {
                                embeddedTypeElement = jsonObject.get(DEFAULT_TYPE_FIELD_NAME);
                            } else {
                                throw new JsonParseException("Can't find object type field: \"" + DEFAULT_TYPE_FIELD_NAME + "\" or \"" + typeFieldName + "\"");
                            }
                        }

                        // support of a custom name for data field
                        String dataFieldNameInUse = dataFieldName;
                        JsonElement dataElement = jsonObject.get(dataFieldName);
                        if (dataElement == null) {
                            if (jsonObject.has(DEFAULT_DATA_FIELD_NAME)) {
                                dataElement = jsonObject.get(DEFAULT_DATA_FIELD_NAME);
                                dataFieldNameInUse = DEFAULT_DATA_FIELD_NAME;
                            }
                        }


                        // if data is object type we should split this object to a model's fields with embedded type field
                        if (dataElement != null && dataElement.isJsonObject()) {
                            JsonObject dataObject = dataElement.getAsJsonObject();
                            for (String key : dataObject.keySet()) {
                                jsonObject.add(key, dataObject.get(key));
                            }

                            if (dataFieldNameInUse != null) {
                                jsonObject.remove(dataFieldNameInUse);
                            }
                        }

                        T typeValue;
                        try {
                            // Converted with the Gson passed to create, so enum settings
                            // registered there apply. A JsonSyntaxException here is reported as an
                            // unknown type, showing the raw value.
                            typeValue = gson.fromJson(embeddedTypeElement, typeFieldType);
                        } catch (JsonSyntaxException e) {
                            throw new JsonParseException("Unknown object type: " + embeddedTypeElement.getAsString());
                        }

                        @SuppressWarnings("unchecked")
                        Class<? extends B> derivedClass = getClassByType(typeValue);
                        // getDelegateAdapter skips this factory, so the next matching adapter
                        // binds the flattened tree instead of recursing back into this read.
                        B object = (B) gson.getDelegateAdapter(AdapterFactory.this, com.google.gson.reflect.TypeToken.get(derivedClass)).fromJsonTree(jsonObject);
                        // Set explicitly because, with a custom type field name, the JSON has no
                        // "type" key for the delegate to fill.
                        object.type = typeValue;
                        return (R) object;
                    }


                    @Override
                    public void write(JsonWriter out, R value) throws IOException {

                        if (value == null) {
                            out.nullValue();
                            return;
                        }

                        final B obj = (B) value;
                        T typeValue = obj.type;
                        Class<? extends B> derivedClass = getClassByType(typeValue);
                        // The delegate serializes the concrete class without this factory, which
                        // gives flat JSON with the enum under "type".
                        final JsonObject json = ((com.google.gson.TypeAdapter) gson.getDelegateAdapter(AdapterFactory.this, com.google.gson.reflect.TypeToken.get(derivedClass))).toJsonTree(value).getAsJsonObject();

                        // With a custom name the key is renamed, e.g. "type" becomes "kind".
                        // getAsString requires the serialized enum to be a JSON primitive.
                        if (!DEFAULT_TYPE_FIELD_NAME.equals(typeFieldName) && json.has(DEFAULT_TYPE_FIELD_NAME)) {
                            // move type field to typeFieldName
                            JsonElement typeElement = json.remove(DEFAULT_TYPE_FIELD_NAME);
                            json.addProperty(typeFieldName, typeElement.getAsString());
                        }

                        // If the subclass already has a property with the data field's name, the
                        // output stays flat. Otherwise every key except the type field moves under
                        // it, e.g. {"type":"A","x":1} becomes {"type":"A","data":{"x":1}}.
                        if (!json.has(dataFieldName)) {

                            // copy all non-base object fields to data field
                            JsonObject data = new JsonObject();

                            // Keys are gathered first and removed afterwards so the key set is not
                            // changed while it is being iterated.
                            List<String> keysToRemoveFromOriginal = new ArrayList<>(json.size());
                            for (String key : json.keySet()) {
                                if (!key.equals(typeFieldName)) {
                                    data.add(key, json.get(key));
                                    keysToRemoveFromOriginal.add(key);
                                }
                            }

                            for (String key : keysToRemoveFromOriginal) {
                                json.remove(key);
                            }

                            json.add(dataFieldName, data);
                        }

                        Streams.write(json, out);
                    }

                };
            }
            // not TypedObject requested type
            return null;
        }

        /**
         * Maps each enum value to the concrete class used for both reading and writing. It gets
         * whatever the enum conversion produced.
         */
        protected abstract Class<? extends B> getClassByType(T type);

    }
}
