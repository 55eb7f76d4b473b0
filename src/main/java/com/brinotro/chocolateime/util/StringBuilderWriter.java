package com.brinotro.chocolateime.util;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 */
public class StringBuilderWriter extends Writer implements Serializable {

	/** The builder */
	private final StringBuilder builder;

	/**
	 * Constructs a new {@link StringBuilder} instance with default capacity.
	 */
	public StringBuilderWriter() {
		this.builder = new StringBuilder();
	}

	/**
	 * Constructs a new {@link StringBuilder} instance with the specified
	 * capacity.
	 * 
	 * @param capacity
	 *            The initial capacity of the underlying {@link StringBuilder}
	 */
	public StringBuilderWriter(int capacity) {
		this.builder = new StringBuilder(capacity);
	}

	/**
	 * Constructs a new instance with the specified {@link StringBuilder}.
	 * 
	 * @param builder
	 *            The String builder to use
	 */
	public StringBuilderWriter(StringBuilder builder) {
		// A null builder is replaced, so getBuilder never returns null.
		this.builder = builder != null ? builder : new StringBuilder();
	}

	/**
	 * Append a single character to this Writer.
	 * 
	 * @param value
	 *            The character to append
	 * @return This writer instance
	 */
	public Writer append(char value) {
		builder.append(value);
		return this;
	}

	/**
	 * Append a character sequence to this Writer.
	 * 
	 * @param value
	 *            The character to append
	 * @return This writer instance
	 */
	public Writer append(CharSequence value) {
		// A null sequence appends the text "null", as StringBuilder.append does.
		builder.append(value);
		return this;
	}

	/**
	 * Append a portion of a character sequence to the {@link StringBuilder}.
	 * 
	 * @param value
	 *            The character to append
	 * @param start
	 *            The index of the first character
	 * @param end
	 *            The index of the last character + 1
	 * 
	 * @return This writer instance
	 */
	public Writer append(CharSequence value, int start, int end) {
		// Bad start or end indices throw IndexOutOfBoundsException from StringBuilder.
		builder.append(value, start, end);
		return this;
	}

	/**
	 * Closing this writer has no effect.
	 */
	public void close() {
	}

	/**
	 * Flushing this writer has no effect.
	 */
	public void flush() {
	}

	/**
	 * Write a String to the {@link StringBuilder}.
	 * 
	 * @param value
	 *            The value to write
	 */
	public void write(String value) {
		// Null is ignored, unlike StringBuilder.append(String), which would write "null".
		if (value != null) {
			builder.append(value);
		}
	}

	/**
	 * Write a portion of a character array to the {@link StringBuilder}.
	 * 
	 * @param value
	 *            The value to write
	 * @param offset
	 *            The index of the first character
	 * @param length
	 *            The number of characters to write
	 */
	public void write(char[] value, int offset, int length) {
		if (value != null) {
			// A null array is ignored. A bad offset or length throws from StringBuilder.
			builder.append(value, offset, length);
		}
	}

	/**
	 * Return the underlying builder.
	 * 
	 * @return The underlying builder
	 */
	public StringBuilder getBuilder() {
		// Returns the live builder, not a copy, so changes made through it show up in this writer.
		return builder;
	}

	/**
	 * Returns {@link StringBuilder#toString()}.
	 * 
	 * @return The contents of the String builder.
	 */
	public String toString() {
		return builder.toString();
	}

}
