package com.drarebex.functioncapture;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recursive-descent evaluator; parse state lives in fields, so one instance must not evaluate two
 * formulas at once.
 */
public final class FormulaParser {

	// Formula to be parsed
	private HashMap cache;
	private ArrayList constants;
	private String expression;
	private double xValue;

	// Current position
	private int position = 0;
	public int errorPosition = 0;
	public boolean isValid = true;
	public boolean cachingEnabled = true;
	public int precision;
	
	private char currentChar;

	// Factorial works for numbers from 0 to 100!
	private double factorial(int number) {

		if (number >= 0 && number <= 100) {
			// Values above 20 exceed long range in the product but stay exact enough as double up
			// to 100!.
			return number == 1 || number == 0 ? 1 : number * factorial(number - 1);
		} else {
			invalidate();
			return 0;
		}

	}

	/*
	 * formats a double as a plain decimal string without exponent
	 */
	private String formatDouble(double value) {

		String doubleString = Double.toString(value);
		int endIndex = doubleString.indexOf("E");
		int decimalPower = 0;
		if (endIndex >= 0) {
			// Double.toString gives e.g. "1.5E-7"; the exponent -7 is fed to shiftDecimal to get
			// "0.00000015".
			decimalPower = Integer.parseInt(doubleString.substring(endIndex + 1));
		} else {
			endIndex = doubleString.length();
		}

		return shiftDecimal(doubleString.substring(0, endIndex), decimalPower);

	}

	// deletes all tailing zeros and very last . (if there are no more decimals)
	private static String stripTrailingZeros(String numberString) {

		// Strings without a dot are integers and keep their zeros, e.g. "100" stays "100".
		if (numberString.contains(".") && !numberString.contains("E")) {

			StringBuilder num = new StringBuilder(numberString);

			//delete all tailing zeros
			while (num.charAt(num.length() - 1) == '0') {
				num.deleteCharAt(num.length() - 1);
			}

			//delete thw . (if it is there)
			if (num.charAt(num.length() - 1) == '.') num.deleteCharAt(num.length() - 1);

			numberString = num.toString();

		}

		// special case: -0 tailing zeros remove leading -; the result should be 0
		if (numberString.equals("-0")) numberString = "0";

		return numberString;

	}

	/*
	 *  returns the first validDigs characters of a number string, rounded at the last kept digit
	 */
	private String roundTo(String numberString, int validDigs) {

		StringBuilder digits = new StringBuilder(numberString);

		//round up - case must be if validNumber.length() > validDigs
		if (validDigs > 0 && "56789".contains("" + digits.charAt(validDigs))) {
            int arrPosition = validDigs-1;
			// A dot is skipped so "9.96" at 3 digits rounds the 9 before the dot, giving "10."
			// after carrying.
			if (digits.charAt(arrPosition) == '.') arrPosition--;
			//if there are 9s on the left of the rounded digit, replace them by 0
			while (arrPosition > 0 && digits.charAt(arrPosition) == '9') {
                digits.replace(arrPosition, arrPosition + 1, Character.toString('0'));
				arrPosition--;
				if (digits.charAt(arrPosition) == '.') arrPosition--;
			}
            // A leading 9 becomes 10 and a carry past a minus sign puts a new 1 after it, so
            // "99.996" at 5 digits gives "100" and "-9.996" gives "-10".
            if (digits.charAt(arrPosition) == '-') digits.insert(1, '1');
            else if (digits.charAt(arrPosition) == '9') digits.replace(arrPosition, arrPosition + 1, "10");
            else digits.replace(arrPosition, arrPosition + 1, Character.toString((char) (digits.charAt(arrPosition) + 1)));
		}

		//delete everything after validDigs
		digits.delete(validDigs, digits.length());
		//remove tailing . or zeros
		numberString = stripTrailingZeros(digits.toString());

		return numberString;

	}

	private void nextChar() {

        //set currentChar to 13 to indicate end of expression
		//note that 13 is the ASCII code of carriage-return
		if (expression.length() <= position) {
			// 13 is the end-of-input sentinel tested throughout; position keeps increasing past
			// the end.
			currentChar = 13;
		} else {
			currentChar = Character.toUpperCase(expression.charAt(position));
		}

		position++;

	}

	/*
	*	shifts the decimal point in a string number
	* 	decpower is how much the decimal separator should be shifted
	* 	a positive decpower moves the separator to the right (bigger number), a negative one to the left (smaller number)
	*/
	private String shiftDecimal(String numberString, int decpower) {


		if (decpower != 0) {

			StringBuilder number = new StringBuilder(numberString);


			//save position of leading (-)
			boolean leadingMinus = false;
			if (number.charAt(0) == '-') {
				leadingMinus = true;
				number = number.deleteCharAt(0);
			}

			//position of . (insert one temp .at the end if the string is an integer)
			int dot = number.indexOf(".");
			if (dot < 0) { //number does not contain a .
				dot = number.length();
				number.append('.');
			}

			//where is the . after the shift
			int newdot = dot + decpower;

			//add appropriate number of zeros on the string end/beginning, depending on sign of decpower
			if (decpower >= 0) {
				//add 0s up to position newdot + 1
				int missingZeros = newdot - number.length();
				// Uses <= so one extra zero follows the new dot position, e.g. "1.5" shifted by 2
				// becomes "150.0".
				for (int i = 0; i <= missingZeros; i++) {
					number.append('0');
				}
			} else {
				//add 0s from beginning to position newdot
				for (int i = 0; i >= newdot; i--) {
					number.insert(0, '0');
					dot++;
				}
			}

			try {
				//delete .
				number.deleteCharAt(number.indexOf("."));
				//add . at correct newdot position
				number.insert(dot + decpower, '.');
			} catch (Exception e) {
				Log.e(this.getClass().getSimpleName(), "Error in substring: " + number + "dot: " + dot + "decpower: " + decpower);
			}

			//correct the leading - again
			if (leadingMinus) number.insert(0, '-');

			numberString = number.toString();
		}

		return numberString;
	}

	/**
	 * Reads the next character that is not a space
	 */
	private void skipSpaces() {

		do {
			nextChar();
		} while (currentChar == ' ');

	}

	/**
	 * Static function, can be used for other classes, too
	 * Removes the digits behind a particular decimal point
	 * @param digits Position of the decimal point. Positive numbers skip digits to the right of the comma, negative to the left.
	 * @return Number with excluded digits/decimal point position
	 */
	public static double truncate(double number, int digits) {

		// Truncates toward minus infinity via floor, so truncate(-1.25, 1) is -1.3, not -1.2.
		if (digits < 0) {

			//move the . to the left
			for (int i=-1; i>=digits; i--) {
				number = number / 10;
			}

			number = Math.floor(number);

			//move the . back
			int j;
			for (j=-1; j >= digits; j--) {
				number = number * 10;
			}

		} else {

			//move the . to the right
			for (int i=1; i<=digits; i++) {
				number = number * 10;
			}

			number = Math.floor(number);

			//move the . back
			int j;
			for (j=1; j <= digits; j++) {
				number = number / 10;
			}

		}


		return number;
	}

	// when an error occurs, jump to end and save current position for errorCode highlighting
	private void recordError() {

		// Only the first error position is kept; later errors leave it unchanged.
		if (errorPosition == 0) {
			errorPosition = position;
			currentChar = 13;  // end the calculation early
			position = expression.length();
		}

	}

    /*
	if result can't be computed (e.g. because 0 was provided) don't crash the app or Exit unexpectedly, just return an invalid value with an error.
	 */
	private void invalidate() {
		//ends the calculation
		currentChar = 13;
		position = expression.length();
		isValid = false;
	}

    private double parseNumber() {
        // Read in the number and parse using Double.parseDouble
        StringBuilder number = new StringBuilder();

        // A comma is accepted as decimal separator; "1.2.3" fails parseDouble and is recorded as
        // an error.
        while ((expression.length() >= position) && (Character.isDigit(currentChar) || currentChar == '.' || currentChar == ',')) {
            number.append(currentChar == ',' ? '.' : currentChar); // make sure that a comma is handled like a point
            nextChar();
        }

        String numberString = number.toString();
        double returnValue = 0;

        if (!numberString.equals("")) {

            try {
                returnValue = Double.parseDouble(numberString);
            } catch (NumberFormatException e) {
                recordError();
            }

        }

        //ignore following spaces
        while (currentChar == ' ') {
            skipSpaces();
        }

        return returnValue;
    }

    // Parse a factor (unary, factorial, subexpressions, functions and finding x)
    private double parseFactor() {

        double result = 0;

        //ignores + signs
        while (currentChar == '+') {
            skipSpaces();
        }

        boolean isNegative = false;
        //changes sign if there is a - sign
        while (currentChar == '-') {

            skipSpaces();
            isNegative = !isNegative;

        }

        // All consecutive letters form one name, so "sinx" reads as SINX and is an error, while
        // "sin x" works.
        if (Character.isLetter(currentChar)) { // function or x

            StringBuilder function = new StringBuilder(expression.length());

            while (Character.isLetter(currentChar)) {
                function.append(Character.toUpperCase(currentChar));
                nextChar();
            }
            //ignore following spaces
            while (currentChar == ' ') {
                skipSpaces();
            }

            String functionString = function.toString();

            if (functionString.equals("X")) {
                containsX = true;
                result = xValue;
            } else if (functionString.equals("LOG")) {
                // LOG takes the base first, then the argument: "log 2 8" gives 3.
                double base = parseFactor();
                result = Math.log(parseFactor()) / Math.log(base);
            } else if (functionString.equals("RT")) {
                // RT takes the root degree first: "rt 3 27" gives 3.
                double root = parseFactor();
                result = Math.pow(parseFactor(), 1 / root);
            } else if (functionString.equals("SQRT")) {
                result = Math.sqrt(parseFactor());
            } else if (functionString.equals("LG")) {
                result = Math.log10(parseFactor());
            } else if (functionString.equals("LN")) {
                result = Math.log(parseFactor());
            } else if (functionString.equals("RND")) {
                result = Math.round(parseFactor());
            } else if (functionString.equals("TRC")) {
                result = Math.floor(parseFactor());
            } else if (functionString.equals("ABS")) {
                result = Math.abs(parseFactor());
            }
            else if (functionString.equals("E")) {
                result = Math.E;
            } else if (functionString.equals("PI")) {
                result = Math.PI;
            } else if (functionString.equals("CO")) {
                result = 2.99792458E08;
            } else if (functionString.equals("SIN")) {
                result = Math.sin(parseFactor());
            } else if (functionString.equals("COS")) {
                result = Math.cos(parseFactor());
            } else if (functionString.equals("TAN")) {
                result = Math.tan(parseFactor());
            } else if (functionString.equals("ASIN")) {
                result = Math.asin(parseFactor());
            } else if (functionString.equals("ACOS")) {
                result = Math.acos(parseFactor());
            } else if (functionString.equals("ATAN")) {
                result = Math.atan(parseFactor());
            } else if (functionString.equals("SINH")) {
                result = Math.sinh(parseFactor());
            } else if (functionString.equals("COSH")) {
                result = Math.cosh(parseFactor());
            } else if (functionString.equals("TANH")) {
                result = Math.tanh(parseFactor());
            } else { //no valid function in functionString
                recordError();
            }
        } else if (Character.isDigit(currentChar) || currentChar == '.' || currentChar == ',') { // Number
            result = parseNumber();
        } else if (currentChar == '\u00a7') {

            skipSpaces();
            // Each § consumes the next stored constant in order, so constantIndex must start at 0
            // per evaluation.
            result = (Double) constants.get(constantIndex);
            constantIndex++;
        } else if (currentChar == '(') { // Subexpression
            skipSpaces();
            result = parseExpression(); // recurse

            // A missing closing bracket is tolerated and the subexpression runs to the end.
            if (currentChar == ')') {
                skipSpaces(); // and ignore it :)
            }
        } else {
            recordError();
        }


        if (currentChar == '!') {
            // The value is cast to int first, so 3.7! is computed as 3!.
            result = factorial((int) result);
            skipSpaces();
        }

        if (currentChar == '°') {

            // ° converts degrees to radians, so "sin 90°" gives 1.
            result = result * Math.PI / 180;
            skipSpaces();

        }


        // Any non-finite result ends parsing and marks the formula invalid.
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            invalidate();
        }


        // The sign is applied after ! and ^ handling, so -3! is -(3!).
        return isNegative? -result: result;
    }

	// Parse a power expression
	private double parsePowerTerm() {

		//power always starts with a number or a bracket
		if (currentChar == '*' || currentChar == '/' || currentChar == '^') {
			recordError();
		}

		//ignores + signs
		while (currentChar == '+') {
			skipSpaces();
		}

		boolean isNegative = false;
		//changes sign if there is a - sign
		while (currentChar == '-') {

			skipSpaces();
			isNegative = !isNegative;

		}

		double result = parseFactor();

		// Parse powers
		while (currentChar == '^') {

			skipSpaces();
			result = Math.pow(result, parseFactor());

		}

		if (Double.isInfinite(result) || Double.isNaN(result)) {
			invalidate();
		}

		return isNegative? -result: result;

	}

	// Parse an expression
	private double parseExpression() {

		double result = parseTerm();

		// Minus is not consumed here; parseTerm's leading '-' handling negates the next term.
		while ((currentChar == '+') | (currentChar == '-')) {

			while (currentChar == '+') {
				skipSpaces();
			}

			result += parseTerm();

		}

		return result;

	}

	// Parse a term (juxtaposed factors, times and divide)
	private double parseTerm() {

		double result = parsePowerTerm();
		double arg2;
		// keeps the last computed value; stays unchanged on a division by zero
		double newResult = 0;


		// An opening bracket or a letter means implicit multiplication, e.g. "2x" or "2(x+1)".
		while (currentChar == '*' || currentChar == '/' || currentChar == '(' || Character.isLetter(currentChar)) {
			// factor * or / factor
			char operator = currentChar;

			// multiplication sign can be ignored
			if (operator == '*' || operator == '/') {
				skipSpaces();
			} // end timesDivide

            arg2 = parsePowerTerm();

            if (operator == '/') {
                if (arg2 != 0) {
                    newResult = result / arg2;
                } else {
                    // On division by zero newResult keeps its previous value and parsing stops
                    // with isValid false.
                    invalidate();
                }
			} else { //multiplication
                newResult = result * arg2;
            }

            result = newResult;

		} // end while

		return result;

	} // end parseTerm

    //constants are stored in an array. The index variable knows the position of the next constant
    private int constantIndex = 0;

	//used for "simplify()" method to keep track if xvalue appeared in the expression or not
	private boolean containsX = false;

	/**
	 * Appends the double value in constants & replaces it by §
	 * @param value value of the number that will be added to constants
	 * @return String containing a § instead of the number
	 */
	private String storeConstant(double value) {

		constants.add(value);
		return "\u00a7";

	}

	// Parse an expression
	private String simplify() {
	// first, get simple expression without x and all numbers calculated, and then
	// multiply/divide everything again with all other factors step by step

        containsX = false;
		// Position is saved so the same text can be re-parsed symbolically once x is found inside.
		int curPos = position;

		double result = parseExpression();


		StringBuilder formula = new StringBuilder();

		//use calculated expression when x value is not part of this expression
		//WATCH OUT FOR FUNCTIONS LIKE SIN(x)!
		if (!containsX) {

			// An x-free expression collapses to a single § constant.
			formula.append(storeConstant(result));

		} else {
			// x is part of the expression and must be calculated later on.
			// The expression is simplified as far as possible
			position = curPos;
			// position already points one past currentChar, so the character before it is
			// restored.
			currentChar = expression.charAt(curPos - 1);
            double normalConstants = 0;

			//parse factors separated by sum/substitution
			do {
				containsX = false;

				//ignores + signs
				while (currentChar == '+') {
					skipSpaces();
				}

				char operator = currentChar;
				int savedPos = position;

				// Evaluated only to detect x and to sum x-free terms into one constant.
				double savedTermValue = parseTerm();

				//only save what comes in next term when x is part of expression
				if (containsX) {

					position = savedPos;
					currentChar = expression.charAt(savedPos-1);

					if (operator == '-') {
						skipSpaces();
						formula.append('-').append(simplifyTerm());
					} else {
						formula.append('+').append(simplifyTerm());
					}
				} else {
					// now that it is clear that x is no more important, extract all constant factors/operands
					normalConstants += savedTermValue;
				}

			} while ((currentChar == '+') | (currentChar == '-'));

			//only append non-zero constants
            if (normalConstants == 0) {
                //do nothing
            } else {
                // All x-free terms fold into one trailing constant, e.g. "x+2+3" becomes "+X+§"
                // with 5 stored.
                formula.append('+').append(storeConstant(normalConstants));
            }

		}


		return formula.toString();

	}

	// Parse a term
	private String simplifyTerm() {
	// parts of the term without any null elements between (e.g. cos(x*cos(x))

        char operator;
		StringBuilder formula = new StringBuilder();
		double normalFactors = 1d; //Factors that do not contain the x value

		do {

			operator = currentChar;
			// multiplication sign can be ignored
			if (operator == '*' || operator == '/') {
				skipSpaces();
			} // end ignore

			// Save the currentChar so you can restore it in case the first factor only contains x
			int savedPos = position;

			containsX = false;

			double normalFactor = parsePowerTerm();

			if (containsX) {

			    position = savedPos;
				currentChar = expression.charAt(savedPos-1);

				// only append the constant part if needed - when the string already contains something
				if (formula.length() != 0) {
				    if (operator != '/') {
				        operator = '*'; //because otherwise final result has no *
					    formula.append(operator).append(simplifyPower());
				    } else {
				        formula.append(operator).append(simplifyPower());
				    }
				} else {
					// A leading division becomes "1/" so the constant factor can follow with *.
					formula.append(operator == '/' ? "1/" : "").append(simplifyPower());
				}

			} else {

			    if (operator == '/') {
			        if (normalFactor != 0) {
				        normalFactors = normalFactors / normalFactor;
			        } else {
				        invalidate();
			        }
			    } else { //operator = multiplication
					normalFactors = normalFactors * normalFactor;
				}

			}

        } while (currentChar == '*' || currentChar == '/' || currentChar == '(' || Character.isLetter(currentChar)); // if it is one of those, the constant part is over

        char lastChar;
        if (formula.length() == 0) {
            lastChar = ' '; //whatever char must not be + or -
        } else {
            lastChar = formula.charAt(formula.length() - 1);
        }

        //append constants & * sign for only if the string contains things other than numbers - e.x. sin(x)*2
        if (normalFactors != 1 || (formula.length() == 0) || lastChar == '+' || lastChar == '-') {

	        //no * sign directly after a leading + or -
	        formula.append(lastChar != '+' && lastChar != '-' ? '*' : "").append(storeConstant(normalFactors));

        }

		return formula.toString();

	}

	// Parse a power expression
	private String simplifyPower() {
	// parts of the factor without any null elements between, saving all previous
	// values and write them to the string when x.! is reached

		StringBuilder formula = new StringBuilder();
		double normalFactors = 1d; //Factors that do not contain the x value

		do {
			if (currentChar == '^') {
				skipSpaces();
			}

			// Save the currentChar so you can restore it in case the first factor only contains x
			int savedPos = position;

			containsX = false;

			//result is one PART of the factor at a time
			double normalFactor = parseFactor();

			if (containsX) {

			    //get full value from currently saved until new one is saved up
                if (normalFactors != 1) {
                    formula.append(formula.length() != 0 ? '^' : "").append(storeConstant(normalFactors));

                    //reset savedFactors for next loop
                    normalFactors = 1;
                }

				position = savedPos;
				currentChar = expression.charAt(savedPos - 1);

				// only append the constant part if needed - when the string already contains something
				if (formula.length() != 0) {
					formula.append('^').append(simplifyFactor());
				} else {
					formula.append(simplifyFactor());
				}

				if (normalFactors != 1) {
					formula.append('^').append(storeConstant(normalFactors));
					normalFactors = 1;
				}

			} else {
				//add current factor to previous factors by increasing the power
				if (normalFactors == 1) {
					normalFactors = normalFactor;
				} else {
					// Constant exponent chains fold left, e.g. 2^3^2 gives (2^3)^2 = 64.
					normalFactors = Math.pow(normalFactors, normalFactor);
				}
			}

		} while (this.currentChar == '^');

		char lastChar;
		if (formula.length() == 0) {
			lastChar = ' '; //whatever char must not be + or - or * or ^
		} else {
			lastChar = formula.charAt(formula.length() - 1);
		}

		//append constants & * sign for only if the string contains things other than numbers - e.x. sin(x)*2
		if (normalFactors != 1 || (formula.length() == 0) || lastChar == '+' || lastChar == '-' || lastChar == '*') {

			formula.append(formula.length() != 0 ? '^' : "").append(storeConstant(normalFactors));

		}

		return formula.toString();

	}

	// Parse a factor
	private String simplifyFactor() {
	// parts of the factor without any null elements between

		StringBuilder formula = new StringBuilder();

		int functionSign = 1;

		while (currentChar == '+') {
			skipSpaces();
		}

		while (currentChar == '-') {
			skipSpaces();
			functionSign = -functionSign;
		}


		//read unknown number of functions
		while (Character.isLetter(currentChar)) {

			//invert functionSign; do not modify (-1)*(-1) to 1, we need 2 minus signs in that case
			if (functionSign == -1) {
				// The minus is written before each function name, so "--sin x" keeps both signs as
				// "-S..." twice where needed.
				formula.append('-');

				functionSign = 1;
			}

			formula.append(Character.toUpperCase(currentChar));
			nextChar();
			// A space ends the name, so "sin x" stays "SIN X" instead of merging into SINX.
			if (currentChar == ' ') {
				skipSpaces();
				if (Character.isLetter(currentChar)) formula.append(' ');
			}

			//check for roots & logarithms
			if (formula.length() >= 2 && formula.substring(formula.length() - 2).equals("RT") || formula.length() >= 3 && formula.substring(formula.length() - 3).equals("LOG")) {

				//load all digits,.or commas until error or ( is reached (because RT and LOG have a exponent)
				while (currentChar != 13 && currentChar != '(') {
					formula.append(currentChar);
					skipSpaces();
				}

			}
		}

		if (currentChar == '(') {

			skipSpaces();
			// A minus before the bracket is kept, so "2*-(x+1)" stays negative.
			formula.append(functionSign == -1 ? "-(" : "(").append(simplify());
			if (currentChar == ')') {
				skipSpaces();
				formula.append(')');
			}
		}

		//append !, ° and § after factor has been simplified.
		if (currentChar == '\u00a7' || currentChar == '!' || currentChar == '°') {

			formula.append(currentChar);
			skipSpaces();

		}

		return formula.toString();

	}

	// ################# Class itself ################

	/**
	 * Gives back the digit at a certain position in the double value according to decpower
	 * If the following digits are 99, the digit is rounded up; a 9 then gives back 0
	 *
	 * @param value The whole number that is used
	 * @param decpower The power of ten of the wanted digit; decpower = 0 means the one's digit
	 * @return The digit at the position, or a space if there is none
	 */
	public final char digitAt(double value, int decpower) {

		//position of requested digit
		char result;
		String formatted = formatDouble(value);

		int dot = (formatted).indexOf(".");
		// For decpower 0 and "12.5" the dot is at 2, so i is 1 and the result is '2'.
		int i = dot - (decpower >= 0 ? decpower + 1 : decpower);

		if (i < 0 || i >= formatted.length()) {
			result = ' ';
		} else if (i + 2 < formatted.length() && formatted.charAt(i + 1) == '9' && formatted.charAt(i + 2) == '9') {
			//run the risk of rounding up the interesting digit there - e.g. 3.99999 to 10
			result = formatted.charAt(i) == '9' ? '0' : (char) (formatted.charAt(i) + 1);
		} else {
			result = formatted.charAt(i);
		}


		return result;

	}

	/**
	 * Calculates and evaluates a formula provided as String with a certain xValue.
	 * Call this method every time when you want another value for x.
	 * If the formula does not contain 'x',
	 * 		this method will only work for the first parameter x
	 * 		and then always provide the same output
	 * @param value The value of "x" within the formula Examples: f(x) = x+1 would give for x=2 -> 3
	 * @param formula The String representing the formula Pattern: [ALPHABET] [DIGITS] [POINT] [COMMA] [BRACKETS] [OPERATORS] Texts
	 * @return calculated value for the formula with certain value for x See given expression above
	 */
	public final double evaluate(double value, String formula) {

		//save full expression for repeated use
		//save x value to access it easily
		//check validity of expression

		double result;

		// A bare x bypasses parsing and caching.
		if (formula.equals("x") || formula.equals("X")) {

			//return the variable itself
			result = value;
			isValid = true;
			errorPosition = 0;

		} else {

			if (cachingEnabled) {

				constantIndex = 0;
				// The cache maps the raw formula text to its simplified expression and constants,
				// so later calls skip simplify().
				if (cache == null) { cache = new HashMap(); }

				// this formula can already be simplified - analysis only in first loop
				if (cache.containsKey(formula)) {
					expression = ((ParsedFormula) cache.get(formula)).getExpression();
					constants = ((ParsedFormula) cache.get(formula)).getConstants();
				} else { //first time this formula is being used
					// start with a new ArrayList; the previous one may belong to a cached formula
					constants = null;
					if (constants == null) constants = new ArrayList();
					constants.clear();
					constantIndex = 0;
					containsX = false;

					expression = formula;
					// simplify() evaluates with x as 0 only to find which parts hold x; the value
					// is discarded.
					xValue = 0;
					position = 0;
					errorPosition = 0;
					isValid = true;

					skipSpaces();
					expression = simplify();

					//use extra arraylist because 'constants' will be used later on again
					ArrayList savedConstants = new ArrayList();
					// The cache gets its own copy so later evaluations cannot change the stored
					// constants.
					savedConstants.addAll(constants);

					cache.put(formula, new ParsedFormula(expression, savedConstants));
				}

				// reset simplified formula to start parsing it
				constantIndex = 0;

			} else {

				// just assign the expression without analysing
				expression = formula;
			}

			// xValue may change over and over again
			xValue = value;
			position = 0;
			errorPosition = 0;
			isValid = true;

			//ignore leading spaces
			skipSpaces();

			// if there were only spaces, cancel everything
			if (currentChar == 13) {

				isValid = false;
				result = 0.0;

			} else {
				result = parseExpression();


				// result == Double.NaN is always false in Java; NaN is caught only through the
				// factor checks.
				if (Math.abs(result) > Double.MAX_VALUE || Math.abs(result) < Double.MIN_VALUE && result != 0 || result == Double.NaN || Double.isInfinite(result)) {
					isValid = false;
				}

				// Anything left unparsed, such as an extra ')', is recorded as an error at its
				// position.
				if (currentChar != 13) {
					recordError();
				}

			}
		}

		return result;

	}

	/**
	 * Formats a double value to a string with only a certain amount of significant digits
	 * @param value Number that will be converted to a string
	 * @param maxDigs maximum number of displayed digits, including all decimal digits and everything in the integer part
	 * @return String that represents the rounded value in the fit length
	 */
	public final String format(double value, int maxDigs) {

		String validNumber;

		//rounding error
		if (maxDigs < 5) {
			validNumber = Double.toString(value);
		} else if (!(Math.abs(value) < Math.pow(10d, -(maxDigs - 1)) || (value < 0 && value > -Math.pow(10d, -(maxDigs - 2))))) {
			// make sure that the number is big enough to be displayed normally

			String integerFormat = formatDouble(value);


			//only add tailing zeros, no round-off
			if (integerFormat.length() <= maxDigs) {

				// delete trailing zeros when the number is not an integer (and integer would not make much sense anymore)
				validNumber = stripTrailingZeros(integerFormat);

			} else {

				// case the number is too large or too small - scientific representation

				boolean powerMustBeChanged = value > Math.pow(10d, maxDigs) - 1 || value < -Math.pow(10d, maxDigs - 1) + 1;

				if (powerMustBeChanged) {

					int dot = integerFormat.indexOf('.');
					// The exponent places one digit before the dot; the minus sign accounts for
					// the extra 2.
					int decPower = dot - (value < 0 ? 2 : 1);

					//the maxDigs parameter is changed to fit in an exponent
					validNumber = roundTo(shiftDecimal(integerFormat, -decPower), maxDigs - 1 - ("" + decPower).length()) + "E" + decPower;

				} else {

					validNumber = roundTo(integerFormat, maxDigs);
				}

			}

		} else {
			// Values too close to zero for maxDigs are shown as "0".
			validNumber = "0";
		}

		return validNumber;

	}

}
