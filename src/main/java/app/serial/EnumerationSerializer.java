/*
 * fastjson ObjectSerializer that writes a java.util.Enumeration as a JSON array. Writing consumes
 * the Enumeration, so it can be written only once. Each element is written by the serializer for
 * its runtime class, and null elements become null. A null Enumeration writes null, or [] when
 * WriteNullListAsEmpty is on.
 */
package app.serial;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerialContext;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Enumeration;

public class EnumerationSerializer implements ObjectSerializer {

    public static EnumerationSerializer instance = new EnumerationSerializer();
    
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        SerializeWriter out = serializer.out;

        Type elementType = null;

        if (object == null) {
            out.writeNull(SerializerFeature.WriteNullListAsEmpty);
            return;
        }

        // The element type comes from the field's generic type only when WriteClassName is
        // enabled; otherwise element writers receive null.
        if (out.isEnabled(SerializerFeature.WriteClassName)) {
            if (fieldType instanceof ParameterizedType) {
                ParameterizedType param = (ParameterizedType) fieldType;
                elementType = param.getActualTypeArguments()[0];
            }
        }

        Enumeration<?> it =  ((Enumeration<?>) object);

        int i = 0;
        // The enumeration is pushed as the serialization context so nested writers see it as their
        // parent. The finally block restores the context even if an element writer throws.
        SerialContext context = serializer.getContext();
        serializer.setContext(context, object, fieldName, 0);
        try {
            out.append('[');

            while (it.hasMoreElements()) {
                Object item = it.nextElement();
                // i counts elements from 1, so a comma precedes every element but the first, and
                // each element gets index i - 1. For example, the third element gets index 2.
                i++;
                if (i != 1) {
                    out.append(',');
                }

                if (item == null) {
                    out.writeNull();
                    continue;
                }

                ObjectSerializer itemSerializer = serializer.getObjectWriter(item.getClass());
                itemSerializer.write(serializer, item, i - 1, elementType, 0);
            }

            out.append(']');
        } finally {
            serializer.setContext(context);
        }
            
    }


}
