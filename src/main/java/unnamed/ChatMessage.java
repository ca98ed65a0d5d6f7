package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The program's own message: a command name plus named fields (strings, numbers, booleans, lists
 * and child messages). get() answers the command name.
 */
public class ChatMessage implements ObjectSupplier {

	/** Protocol numbers of the named constants of fields, keyed "field.name" (constants.properties). */
	private static Properties constants;

	private final String command;
	private final Hashtable fields = new Hashtable();

	public ChatMessage(String command) {
		this.command = command;
	}

	public Object get() {
		return command;
	}

	public boolean hasCommand(String name) {
		return command.equals(name);
	}

	/** True when the message is that command or holds that field. */
	public boolean has(String name) {
		// This is also true for the command name, so has("plugin") holds on a plugin message.
		return command.equals(name) || fields.containsKey(name);
	}

	public void put(String field, Object value) {
		fields.put(field, value);
	}

	public void putString(String field, String value) {
		fields.put(field, value);
	}

	/** Appends to the list field, which is created when missing. */
	public void addInteger(String field, Integer value) {
		// A field that holds something other than a Vector throws ClassCastException.
		Vector list = getList(field);
		if (list == null) {
			list = new Vector();
			fields.put(field, list);
		}
		list.addElement(value);
	}

	public String getString(String field) {
		Object value = fields.get(field);
		return value == null ? null : value.toString();
	}

	public String getValue(String field) {
		return getString(field);
	}

	public byte getByte(String field) {
		// The narrowing cast keeps the low bits: 300 reads as 44.
		return (byte) getInt(field);
	}

	public short getShort(String field) {
		return (short) getInt(field);
	}

	/** A missing field reads as 0. */
	public int getInt(String field) {
		// A non-Number value throws ClassCastException, and a Double is truncated.
		Number value = (Number) fields.get(field);
		return value == null ? 0 : value.intValue();
	}

	public ChatMessage getChild(Object field) {
		return (ChatMessage) fields.get(field);
	}

	public Vector getList(String field) {
		return (Vector) fields.get(field);
	}

	/** The number the protocol gives the named constant of a field, or null for a name it does not know. */
	public Number getConstant(String field, String name) {
		// The table loads once under the class lock. After an IOException it stays as loaded and
		// is not read again.
		synchronized (ChatMessage.class) {
			if (constants == null) {
				constants = new Properties();
				try {
					InputStream in = ChatMessage.class.getResourceAsStream("constants.properties");
					constants.load(in);
					in.close();
				} catch (IOException e) {
					AppContext.reportError(e);
				}
			}
		}
		String value = constants.getProperty(field + "." + name);
		// A value that is not an integer throws NumberFormatException.
		return value == null ? null : Integer.valueOf(value.trim());
	}

	/** Command name, field count, then each field as its name, a type letter and the value. */
	public byte[] toBytes() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			write(out);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			// writeUTF fails on strings over 65535 encoded bytes; callers see that as this
			// exception.
			throw new IllegalStateException(e);
		}
	}

	public static ChatMessage fromBytes(byte[] data) throws IOException {
		return read(new DataInputStream(new ByteArrayInputStream(data)));
	}

	private void write(DataOutputStream out) throws IOException {
		out.writeUTF(command);
		out.writeInt(fields.size());
		// Hashtable order is not fixed, so equal messages may give different bytes. read does not
		// depend on the order.
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			String field = (String) e.nextElement();
			out.writeUTF(field);
			writeValue(out, fields.get(field));
		}
	}

	private static void writeValue(DataOutputStream out, Object value) throws IOException {
		// The type letters must match readValue. Any other type, such as a Long, throws
		// IllegalArgumentException.
		if (value instanceof String) {
			out.writeByte('S');
			out.writeUTF((String) value);
		} else if (value instanceof Integer) {
			out.writeByte('I');
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Double) {
			out.writeByte('D');
			out.writeDouble(((Double) value).doubleValue());
		} else if (value instanceof Boolean) {
			out.writeByte('Z');
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof Vector) {
			Vector list = (Vector) value;
			out.writeByte('L');
			out.writeInt(list.size());
			for (int i = 0; i < list.size(); i++)
				writeValue(out, list.elementAt(i));
		} else if (value instanceof ChatMessage) {
			out.writeByte('M');
			((ChatMessage) value).write(out);
		} else {
			throw new IllegalArgumentException(String.valueOf(value));
		}
	}

	private static ChatMessage read(DataInputStream in) throws IOException {
		ChatMessage message = new ChatMessage(in.readUTF());
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String field = in.readUTF();
			message.fields.put(field, readValue(in));
		}
		return message;
	}

	private static Object readValue(DataInputStream in) throws IOException {
		byte type = in.readByte();
		switch (type) {
			case 'S':
				return in.readUTF();
			case 'I':
				return Integer.valueOf(in.readInt());
			case 'D':
				return Double.valueOf(in.readDouble());
			case 'Z':
				return Boolean.valueOf(in.readBoolean());
			case 'L':
				int size = in.readInt();
				Vector list = new Vector(size);
				for (int i = 0; i < size; i++)
					list.addElement(readValue(in));
				return list;
			case 'M':
				return read(in);
		}
		// An unknown letter ends the read, since the remaining bytes cannot be placed.
		throw new IOException("bad field type " + type);
	}

	/** Text form: command, then field=value; strings quoted, lists in [ ], child messages in { }. */
	public String toString() {
		StringBuffer b = new StringBuffer(command);
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			String field = (String) e.nextElement();
			b.append(' ').append(field).append('=');
			appendValue(b, fields.get(field));
		}
		return b.toString();
	}

	private static void appendValue(StringBuffer b, Object value) {
		if (value instanceof String) {
			b.append('"');
			String s = (String) value;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// Quotes and backslashes are escaped: a"b becomes "a\"b".
				if (c == '"' || c == '\\') b.append('\\');
				b.append(c);
			}
			b.append('"');
		} else if (value instanceof Vector) {
			Vector list = (Vector) value;
			b.append('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) b.append(' ');
				appendValue(b, list.elementAt(i));
			}
			b.append(']');
		} else if (value instanceof ChatMessage) {
			// Child messages recurse through their own toString.
			b.append('{').append(value).append('}');
		} else {
			// Numbers and booleans appear as plain text.
			b.append(value);
		}
	}

	/** Makes the messages the program sends. */
	public static class Factory {

		public ChatMessage create(String command) {
			return new ChatMessage(command);
		}
	}
}
