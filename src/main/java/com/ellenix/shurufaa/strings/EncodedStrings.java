/*
 * Builds a fixed set of 148 public static strings, each computed once during class initialization
 * by passing a literal through one shared StringDecoder made from decodeKey. Java runs static
 * initializers top to bottom, so decodeKey is set first, then decoder, then each decodedStringN
 * field in ascending order. Fields 1 to 138 first run their literal through StringCodec.encode and
 * then decode that result, while fields 139 to 148 hand the literal to decode directly. Reading
 * any field triggers the whole sequence, so all 148 decodes run even when only one value is
 * needed.
 */
package com.ellenix.shurufaa.strings;

/**
 * 加密字符串管理类
 * 存放在类加载时解码的字符串
 */
public class EncodedStrings {
    // 解码密钥
    private static String decodeKey = "";
    
    // 创建一个解码器
    private static StringDecoder decoder = new StringDecoder(decodeKey);
    
    // 加密的字符串常量，运行时解码
    
    public static String decodedString1 = decoder.decode(StringCodec.encode(""));
    
    /**
     * Like most fields here, this is assigned once during class initialization but is not final,
     * so any code can overwrite it later, and every reader after that sees the replaced value
     * rather than a fresh decode.
     */
    public static String decodedString2 = decoder.decode(StringCodec.encode(""));
    
    /**
     * The decode call depends on decoder being declared above; moving a field like this above the
     * decoder declaration is rejected by the compiler as an illegal forward reference, and
     * reaching it as EncodedStrings.decoder from there would compile but read null and fail with a
     * NullPointerException during initialization.
     */
    public static String decodedString3 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString4 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString5 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString6 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString7 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString8 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString9 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString10 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString11 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString12 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString13 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString14 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString15 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString16 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString17 = decoder.decode(StringCodec.encode(""));
    
    /**
     * Each call here does two steps: StringCodec.encode turns the literal into an intermediate
     * string, and decoder.decode then works on that result with the shared key. The stored value
     * is whatever decode returns, which is decided by those two classes, not by this one.
     */
    public static String decodedString18 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString19 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString20 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString21 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString22 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString23 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString24 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString25 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString26 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString27 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString28 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString29 = decoder.decode(StringCodec.encode(""));
    
    /**
     * All fields are public and read by name, so renumbering or removing one changes which value
     * other code receives; nothing here maps a number to a meaning, so callers have to be traced
     * before such an edit.
     */
    public static String decodedString30 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString31 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString32 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString33 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString34 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString35 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString36 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString37 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString38 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString39 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString40 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString41 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString42 = decoder.decode(StringCodec.encode(""));
    
    /**
     * If encode or decode throws for any field, class initialization stops there, the first
     * accessor gets ExceptionInInitializerError, and every later use of the class fails with
     * NoClassDefFoundError, so one bad literal makes all 148 fields unreachable.
     */
    public static String decodedString43 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString44 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString45 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString46 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString47 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString48 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString49 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString50 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString51 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString52 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString53 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString54 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString55 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString56 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString57 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString58 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString59 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString60 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString61 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString62 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString63 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString64 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString65 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString66 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString67 = decoder.decode(StringCodec.encode(""));
    
    /**
     * This field and decodedString83 are the only final ones. Their value comes from a method
     * call, not a constant expression, so the compiler does not inline it into callers and reading
     * it still goes through class initialization, but unlike its neighbours it cannot be
     * reassigned.
     */
    public static final String decodedString68 = decoder.decode(StringCodec.encode(""));
    
    /**
     * From here on the fields are mutable again, so only the two final fields are guaranteed to
     * keep the value they were given during initialization.
     */
    public static String decodedString69 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString70 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString71 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString72 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString73 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString74 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString75 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString76 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString77 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString78 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString79 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString80 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString81 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString82 = decoder.decode(StringCodec.encode(""));
    
    /**
     * Same as decodedString68: final but computed at runtime, so a caller sees its value only
     * after class initialization has finished.
     */
    public static final String decodedString83 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString84 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString85 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString86 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString87 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString88 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString89 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString90 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString91 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString92 = decoder.decode(StringCodec.encode(""));
    
    /**
     * The JVM runs class initialization once and under a lock, so threads that touch this class
     * concurrently all see the finished values. Later writes to the non-final fields carry no such
     * guarantee, since none of them is volatile.
     */
    public static String decodedString93 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString94 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString95 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString96 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString97 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString98 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString99 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString100 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString101 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString102 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString103 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString104 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString105 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString106 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString107 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString108 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString109 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString110 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString111 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString112 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString113 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString114 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString115 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString116 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString117 = decoder.decode(StringCodec.encode(""));
    
    /**
     * Every field uses the single decoder instance created above, so any state StringDecoder keeps
     * between calls carries from one field's decode into the next, in the textual order of these
     * declarations.
     */
    public static String decodedString118 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString119 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString120 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString121 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString122 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString123 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString124 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString125 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString126 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString127 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString128 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString129 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString130 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString131 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString132 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString133 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString134 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString135 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString136 = decoder.decode(StringCodec.encode(""));
    
    public static String decodedString137 = decoder.decode(StringCodec.encode(""));
    
    /**
     * Last of the 138 fields built through StringCodec.encode; the ten that follow take the direct
     * path.
     */
    public static String decodedString138 = decoder.decode(StringCodec.encode(""));
    
    // 以下字符串直接解码，不经过 StringCodec
    public static String decodedString139 = decoder.decode("");
    
    /**
     * Here the literal reaches decode without the StringCodec.encode step, so adding that step
     * here, or dropping it from one of the first 138 fields, feeds decode a different input and
     * can change the stored value.
     */
    public static String decodedString140 = decoder.decode("");
    
    public static String decodedString141 = decoder.decode("");
    
    public static String decodedString142 = decoder.decode("");
    
    public static String decodedString143 = decoder.decode("");
    
    /**
     * The result of decode is stored as it is returned, including null, because no field checks
     * it; callers get exactly what decode produced.
     */
    public static String decodedString144 = decoder.decode("");
    
    public static String decodedString145 = decoder.decode("");
    
    public static String decodedString146 = decoder.decode("");
    
    public static String decodedString147 = decoder.decode("");
    
    /**
     * Last static initializer in the class. Once it returns, class initialization is complete and
     * all 148 values are visible to callers, having been evaluated from decodedString1 through to
     * this one.
     */
    public static String decodedString148 = decoder.decode("");
}
