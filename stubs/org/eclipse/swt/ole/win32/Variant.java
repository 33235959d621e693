// Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.Variant: holds one value (string, number or automation object).
package org.eclipse.swt.ole.win32;

public class Variant {
	/** Size in bytes of a Windows VARIANT. */
	public static final int sizeof = 16;

	private final Object value;
	private final short type;

	public Variant() {
		this(null, (short) 0);
	}
	public Variant(String value) {
		this(value, (short) 8);
	}
	public Variant(int value) {
		this(Integer.valueOf(value), (short) 3);
	}
	public Variant(long value) {
		this(Long.valueOf(value), (short) 20);
	}
	public Variant(int pointer, short type) {
		this(Integer.valueOf(pointer), type);
	}
	Variant(Object value, short type) {
		this.value = value;
		this.type = type;
	}
	public short getType() {
		return type;
	}
	public int getInt() {
		// A value that is not a number gives 0 in this stub, unlike SWT, which throws when it
		// cannot convert.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	public String getString() {
		return value == null ? null : value.toString();
	}
	public OleAutomation getAutomation() {
		return value instanceof OleAutomation ? (OleAutomation) value : null;
	}
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
