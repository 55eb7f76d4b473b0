/*
 * Validates decimal money strings and spells them in formal Chinese numerals. toChineseAmount
 * splits at the dot, turns the whole part into digit-and-unit text through convertIntegerPart plus
 * 元, and appends 角 and 分 from the first two fraction digits, or 整 when both are zero.
 * toChineseAmount only requires the whole part to pass isValidLong and returns an empty string
 * otherwise; isValidAmount is the fuller check.
 */
package com.brinotro.chocolateime.util;

public class ChineseCurrency {

	private static String[] chineseDigits = new String[] { "零", "壹", "贰", "叁",
		"肆", "伍", "陆", "柒", "捌", "玖" };

	/**
	 * Unit for each digit position counted from the right: index 0 is ones, then tens, hundreds
	 * and thousands, with 万 and 亿 alternating at every fourth place.
	 */
	private static String[] chineseUnits = new String[] { "", "拾", "佰", "仟",
			"万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "万", "拾", "佰", "仟",
			"亿", "拾", "佰", "仟", "万", "拾", "佰", "仟" };

	
	public static boolean isValidAmount(String value) {
		// Accepts an optional plus sign and digits with an optional fraction, or a bare fraction
		// such as ".5". It also needs a non-zero value and at most two fraction digits, so "0.00"
		// and "1.234" fail.
		return value.matches("^[+]?(([0-9]+)([.]([0-9]*))?|([.]([0-9]+))?)$") && hasNonZeroValue(value) && isValidFraction(value);
	}

	private static boolean hasNonZeroValue(String value) {
		String[] splits = splitAmount(value);
		if( splits[0].equals("") ) {
			splits[0] = "0";
		}
		int wholePart = 0;
		boolean hasNonZero= false;
		for(int i=0; i<splits[0].length(); i++ ) {
			wholePart = splits[0].charAt(i);
			if( wholePart != '0' ) {
				hasNonZero = true;
				break;
			}
		}
		int fractionalPart = splits.length > 1 ? Integer.valueOf(truncateToTwo(splits[1])) : 0;
		return hasNonZero || fractionalPart != 0 ? true : false ;
	}
	
	public static boolean isValidLong(String value) {
		boolean valid = false;
		try {
			Long.valueOf(value.trim());
		} catch (Exception e) {
			return false;
		}

		String tmp = value;
		// Once Long parsing succeeds, leading zeros are stripped and at most 16 significant digits
		// are allowed, so "0000123" passes.
		while( tmp.startsWith("0")) {
			tmp = tmp.substring(1, tmp.length());
		}
		valid = tmp.length() <= 16;
		return valid;
	}

	private static boolean isValidFraction(String value) {
		
		String[] splits = splitAmount(value);
		
		if (splits.length > 1) {
			String fractionalPart = splits[1].trim();
			return fractionalPart.length() > 2 ? false : true;
		} else {
			return true;
		}
	}

	public static String[] splitAmount(String value) {
		return value.split("\\.");
	}
	
	public static String truncateToTwo(String value) {
		if (value.length() > 2) {
			return value.substring(0, 2);
		} else {
			return value;
		}
	}

	public static String toChineseAmount(final String amount) {
		String chineseWholeNumberPart;
		String chineseFractionalPart;
		String chineseResult = "";

		String[] splits = splitAmount(amount);

		if( splits[0].equals("") ) {
			splits[0] = "0";
		}
		
		// 先判断是否是有效的 long 型值
		if (isValidLong(splits[0])) {

			long wholePart = Long.valueOf(splits[0].trim());
			int jiaoUnit = 0;
			int fenUnit = 0;

			int intResult = 0;
			if (splits.length > 1) {
				String fractionalPart = splits[1].trim();
				intResult = Integer.valueOf(truncateToTwo(fractionalPart));
				// A single fraction digit is jiao only, so ".5" gives 5 jiao. Two digits give jiao
				// and fen, so ".05" gives 0 jiao and 5 fen.
				if (fractionalPart.length() == 1) {
					jiaoUnit = intResult % 10;
				} else {
					jiaoUnit = intResult / 10;
					fenUnit = intResult % 10;
				}
			}

			if (jiaoUnit == 0 && fenUnit == 0) {
				chineseFractionalPart = "整";
			} else {
				// 角的位置
				chineseFractionalPart = chineseDigits[jiaoUnit];
				if (jiaoUnit != 0) {
					chineseFractionalPart += "角";
				}
				// With zero jiao but some fen, the jiao place reads 零; for example, ".05" becomes
				// 零伍分.
				if (jiaoUnit == 0) {
					chineseFractionalPart = "零";
				}

				// 加上分的位置
				if (fenUnit != 0) {
					chineseFractionalPart += chineseDigits[fenUnit] + "分";
				}
			}

			chineseWholeNumberPart = convertIntegerPart(String
					.valueOf(wholePart))
					+ "元";
			chineseResult = chineseWholeNumberPart + chineseFractionalPart;
		}
		return chineseResult;
	}

	/**
	 * Walks the digits left to right, with i as the place index from the right. For example,
	 * "1001" gives 壹仟, skips the two zeros, then writes 零 and 壹, producing 壹仟零壹.
	 */
	private static String convertIntegerPart(String amount) {
		String chineseResult = "";
		int digitCount = amount.length(); // 取得数字整数部分位数
		int numberZero = 0; // 记录前一位是否为需要补零的零
		int groupHasDigit = 0; // 记录当前八位段内是否出现过非零数字
		int chineseUnitIndex = 0;

		// 循环将数字的整数部分转换成中文金额
		for (int i = digitCount - 1; i >= 0; i--) {

			chineseUnitIndex = digitCount - i - 1;
			if ((amount.charAt(chineseUnitIndex)) != ' ') {
				int number = (int) (amount.charAt(chineseUnitIndex) - 0x30);

				if (number != 0) {
					if (numberZero != 0) {
						chineseResult += chineseDigits[0];// 非0却跟着零
					}

					// A leading 1 in a tens place sets the result to 壹 instead of appending to it.
					// Since it is the first digit, the text is unchanged; "15" gives 壹拾伍.
					if (number == 1 && i % 4 == 1 && i == digitCount - 1) {
						if (number == 1 && i % 4 == 1 && (number - 1) == 0) {
							chineseResult = chineseDigits[1];
						}
					} else {
						chineseResult += chineseDigits[number];
					}
					chineseResult += chineseUnits[i];
					groupHasDigit = 1;
				} else if (i % 8 == 0 || (i % 8 == 4 && groupHasDigit != 0)) {
					chineseResult += chineseUnits[i];
				}

				if (i % 8 == 0) {
					groupHasDigit = 0;
				}
				numberZero = number == 0 && i % 4 != 0 ? 1 : 0;
			}
		}

		// 处理整数部分只有一个零的情况
		if (chineseResult.length() == 0) {
			chineseResult = chineseDigits[0];
		}

		return chineseResult;
	}
}
