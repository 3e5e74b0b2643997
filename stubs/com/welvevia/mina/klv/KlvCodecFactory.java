package com.welvevia.mina.klv;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.welvevia.mina.annotation.AdvString;
import com.welvevia.mina.annotation.Collection;
import com.welvevia.mina.annotation.Key;
import com.welvevia.mina.annotation.Signed;
import com.welvevia.mina.annotation.Unsigned;
import com.welvevia.mina.hierarchy.Hierarchy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Replacement of the desk maker's KLV library (com.welvevia.mina), which can't be had: written for
 * this project from its callers. Both ends here, the agent's Dmd actor and the stand-in DMD, use
 * this one codec under MINA. A frame, all numbers big-endian:
 *
 *   key      unsigned 16 bits: the @Key of the message's class
 *   length   unsigned 32 bits: the number of bytes in value
 *   value    the annotated fields in seq order:
 *              @Unsigned, @Signed   bits / 8 bytes
 *              @AdvString           unsigned 16-bit byte count, then the UTF-8 bytes
 *              @Collection          unsigned 16-bit element count, then each element's fields
 *
 * A frame is decoded into the class that the Hierarchy holds for its key, else into a KlvMessage.
 */
public class KlvCodecFactory implements ProtocolCodecFactory {

	private static final int HEADER = 6;

	final Hierarchy hierarchy;


	public KlvCodecFactory(Hierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}


	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return new ProtocolEncoderAdapter() {
			@Override
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
				out.write(toFrame((KlvMessage) message));
			}
		};
	}


	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return new CumulativeProtocolDecoder() {
			@Override
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				if (in.remaining() < HEADER || in.remaining() < HEADER + in.getUnsignedInt(in.position() + 2))
					return false;
				out.write(fromFrame(in));
				return true;
			}
		};
	}


	static IoBuffer toFrame(KlvMessage message) throws Exception {
		Key key = message.getClass().getAnnotation(Key.class);
		IoBuffer value = IoBuffer.allocate(64).setAutoExpand(true);
		if (key == null)
			value.put(message.value);
		else
			write(value, message);
		value.flip();
		IoBuffer frame = IoBuffer.allocate(HEADER + value.remaining());
		frame.putUnsignedShort(key == null ? message.key : key.value()).putInt(value.remaining()).put(value);
		return frame.flip();
	}


	/**
	 * Reads one whole frame from in.
	 */
	KlvMessage fromFrame(IoBuffer in) throws Exception {
		int key = in.getUnsignedShort();
		IoBuffer value = in.getSlice(in.getInt());
		Class<?> type = hierarchy.get(key);
		if (type != null)
			return (KlvMessage) read(value, type);
		byte[] bytes = new byte[value.remaining()];
		value.get(bytes);
		return new KlvMessage(key, bytes);
	}


	static void write(IoBuffer out, Object object) throws Exception {
		for (Field field : fields(object.getClass())) {
			Object value = field.get(object);
			if (field.isAnnotationPresent(AdvString.class)) {
				out.putPrefixedString(value == null ? "" : (String) value, 2, UTF_8.newEncoder());
			} else if (field.isAnnotationPresent(Collection.class)) {
				List<?> list = value == null ? new ArrayList<Object>() : (List<?>) value;
				out.putUnsignedShort(list.size());
				for (Object element : list)
					write(out, element);
			} else {
				long number = ((Number) value).longValue();
				for (int shift = bits(field) - 8; shift >= 0; shift -= 8)
					out.put((byte) (number >> shift));
			}
		}
	}


	static Object read(IoBuffer in, Class<?> type) throws Exception {
		Object object = type.getDeclaredConstructor().newInstance();
		for (Field field : fields(type)) {
			if (field.isAnnotationPresent(AdvString.class)) {
				field.set(object, in.getPrefixedString(2, UTF_8.newDecoder()));
			} else if (field.isAnnotationPresent(Collection.class)) {
				Class<?> element = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				for (int count = in.getUnsignedShort(); count > 0; count--)
					list.add(read(in, element));
				field.set(object, list);
			} else {
				int bits = bits(field);
				long number = 0;
				for (int i = 0; i < bits; i += 8)
					number = number << 8 | in.getUnsigned();
				if (field.isAnnotationPresent(Signed.class))
					number = number << (64 - bits) >> (64 - bits);
				field.setInt(object, (int) number);
			}
		}
		return object;
	}


	static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (seq(field) > 0) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		fields.sort(Comparator.comparingInt(KlvCodecFactory::seq));
		return fields;
	}


	static int seq(Field field) {
		for (Annotation annotation : field.getAnnotations()) {
			if (annotation instanceof Unsigned unsigned)
				return unsigned.seq();
			if (annotation instanceof Signed signed)
				return signed.seq();
			if (annotation instanceof AdvString string)
				return string.seq();
			if (annotation instanceof Collection collection)
				return collection.seq();
		}
		return 0;
	}


	static int bits(Field field) {
		Unsigned unsigned = field.getAnnotation(Unsigned.class);
		return unsigned != null ? unsigned.bits() : field.getAnnotation(Signed.class).bits();
	}

}
