/*
 * fastjson ObjectSerializer that writes any Enum through SerializeWriter.writeEnum, ignoring field
 * name, type and features; instance is a shared, stateless singleton.
 */
package app.serial;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.lang.reflect.Type;

public class EnumSerializer implements ObjectSerializer {

    public final static EnumSerializer instance = new EnumSerializer();

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
        SerializeWriter out = serializer.out;

        // A non-Enum object fails this cast with ClassCastException.
        out.writeEnum((Enum) object);
    }
}
