package com.drarebex.functioncapture;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * AsyncTask that analyses all given functions in a given range (roots, minima, maxima, inflection points or intercepts, depending on the mode)
 *
 */
public final class FunctionAnalysisTask extends AsyncTask {
	private Context context;
	private int mode, maxIterations, steps, digits;
	private String expression;
	private AnalysisListener listener;
	private FormulaParser evaluator;
	
	private static double midpoint(double x, double y){
		// Written as x + (y-x)/2 rather than (x+y)/2 so large values of the same sign do not
		// overflow.
		return x + (y-x)/2;
	}
	
	/**
	 * Narrows towards the end with the smaller absolute value instead of a sign change, so it also
	 * finds touching roots such as x² at 0. It stops after maxIterations halvings.
	 */
	private double bisect(int iteration, double lowX, double upX){ // search a zero point between specified range, using bisection method
		while(true){
			double x = midpoint(lowX, upX);
			double lowY = evaluator.evaluate(lowX, expression);
			double upY = evaluator.evaluate(upX, expression);
			// An exact zero at the lower end returns lowX itself.
			if(lowY == 0) return lowX;
			else if(iteration >= maxIterations) return x;
			else if(upY == 0) return upX;		
			else if(Math.abs(lowY) <= Math.abs(upY)){
				iteration++;
				upX = x;
			} else{
				iteration++;
				lowX = x;
			}	
		}
	}
	
	/**
	 * rising tells whether the function rises over the interval. A midpoint value on the rising side
	 * moves the upper end, otherwise the lower end moves.
	 */
	private double bisectSignChange(int iteration, boolean rising, double lowX, double upX){
		while(true){
			double y = evaluator.evaluate(midpoint(lowX, upX), expression);
			if(y == 0 || iteration >= maxIterations)
				return midpoint(lowX, upX);
			else if((rising) ? (y>0) : (y<0)){
				iteration++;
				upX = midpoint(lowX, upX);
			} else{
				iteration++;
				lowX = midpoint(lowX, upX);
			}
		}
	}
	
	private String findRoots(double leftX, double rightX, int steps, String yExpression){	// search all zero points in given range and return a string with all zeros
		// At most steps+1 roots can be recorded; each sample stores at most one.
		double[] rootsArray = new double[steps+1];
		double[] yArray = new double[steps+1];
		int position=0;
		// The loop samples steps+1 points if there is no rounding drift, e.g. 0 to 10 with steps
		// 10 gives delta 1.
		double delta = (rightX-leftX)/steps;
		// dipY starts at delta and keeps the smallest absolute value seen after dipping below it,
		// marking possible touching roots.
		double y, lowY = evaluator.evaluate(leftX, expression), dipY = delta;
		double dipStartX = 0, prevX = 0;
		boolean inDip = false;
		while(leftX <= rightX){
			y = evaluator.evaluate(leftX, expression);		
			// Invalid points are skipped without updating prevX, so the next sign test still
			// compares against the last sample.
			if(evaluator.isValid && evaluator.errorPosition == 0){		// if an error happened, do not search for roots in the wrong function
				if(y == 0){						// check if an obvious root (value equal to zero) is encountered
					rootsArray[position] = leftX;
					if (yExpression != null) {
						yArray[position] = evaluator.evaluate(rootsArray[position], yExpression);
					}
					position++;
					inDip = false;
				} else if(lowY > 0 && y < 0){			// search a root between prevX and leftX using bisection method
					rootsArray[position] = bisectSignChange(1, false, prevX, leftX);
					if (yExpression != null) {
						yArray[position] = evaluator.evaluate(rootsArray[position], yExpression);
					}
					position++;
					// The expression is 0.0 divided by a positive number, so the progress sent is
					// always 0.
					publishProgress(new Integer[]{(int) (0.0 / Math.pow(2.0, position))});
					inDip = false;
				} else if(lowY < 0 && y > 0){			// search a root between prevX and leftX using bisection method
					rootsArray[position] = bisectSignChange(1, true, prevX, leftX);
					if (yExpression != null) {
						yArray[position] = evaluator.evaluate(rootsArray[position], yExpression);
					}
					position++;
					publishProgress(new Integer[]{(int) (0.0 / Math.pow(2.0, position))});
					inDip = false;
				} else if(Math.abs(y) <= dipY && Math.abs(lowY) > dipY){
					dipY = Math.abs(y);
					dipStartX = prevX;
					inDip = true;
				} else if(Math.abs(y) > dipY && Math.abs(lowY) <= dipY){
					// Once the curve leaves the dip again, the root is refined between the
					// remembered start and the current point.
					if(inDip){					// search a root with minimum modulus value
						rootsArray[position] = bisect(1, dipStartX, leftX);
						if (yExpression != null)
							yArray[position] = evaluator.evaluate(rootsArray[position], yExpression);
						position++;
						publishProgress(new Integer[]{(int) (0.0 / Math.pow(2.0, position))});
					}
				}
			}
			prevX = leftX;
			leftX = leftX+delta;
			lowY = y;
		}
		publishProgress(new Integer[]{(int) (0.0 / Math.pow(2.0, position))});
		String results;
		if (yExpression != null) {
			// For intercepts, yExpression is one of the two functions, so each pair is (x|y) at
			// the intersection.
			results = formatPairs(rootsArray, yArray, position, "; ");
		} else {
			results = "";
			for(int i=0; i<position; i++){
				results += evaluator.format(rootsArray[i], digits) + "; ";
			}
			if(results.length() > 0)
				results = results.substring(0, results.length()-"; ".length());
		}
		return results;
	}
	
	/**
	 * Walks the samples and reports a turn between rising and falling. Maxima are the rise-to-fall
	 * changes, minima the fall-to-rise changes.
	 */
	private String findTurningPoints(boolean searchMax, double leftX, double rightX, int steps){
		// There is room for steps-1 extrema, so steps must be at least 2 or the arrays have
		// negative size.
		double[] rootsArray = new double[steps-1];
		double[] yArray = new double[steps-1];
		int position=0;
		double delta = (rightX-leftX)/steps;
		double y, lowY = evaluator.evaluate(leftX, expression);
		double nextY = evaluator.evaluate(leftX+delta, expression);
		double prevX = leftX+delta;
		double nextX = 2*delta+leftX;
		boolean lastIncreasing = nextY > lowY;
		while(nextX <= rightX){
			y = evaluator.evaluate(nextX, expression);
			if(evaluator.isValid && evaluator.errorPosition == 0){
				if(lastIncreasing){
					if(y < nextY){
						if(searchMax){
							// Searches from two samples back up to the current sample so the peak
							// is inside the range.
							rootsArray[position] = searchExtremum(1, lastIncreasing, prevX-delta, nextX);
							yArray[position] = evaluator.evaluate(rootsArray[position], expression);
							position++;
						}
						lastIncreasing = false;
					}
				} else{
					if(y > nextY){
						if(!searchMax){
							rootsArray[position] = searchExtremum(1, lastIncreasing, prevX-delta, nextX);
							yArray[position] = evaluator.evaluate(rootsArray[position], expression);
							position++;
						}
						lastIncreasing = true;
					}
				}
				prevX = nextX;
			} else{	// keep the last valid value
				y = nextY;
			}
			nextX = nextX+delta;
			nextY = y;
		}
		return formatPairs(rootsArray, yArray, position, "; ");
	}
	
	private String formatPairs(double[] firstArray, double[] secondArray, int size, String separator){
		String results = "";
		for(int i=0; i<size; i++)
			results += "(" + evaluator.format(firstArray[i], digits) + "|" + evaluator.format(secondArray[i], digits) + ")" + separator;
		if(results.length() > 0)	// remove separator after last pair
			results = results.substring(0, results.length()-separator.length());
		return results;
	}

	/**
	 * Keeps the higher end when searchMax is set, otherwise the lower end, and halves for a fixed
	 * number of iterations.
	 */
	private double searchExtremum(int iteration, boolean searchMax, double leftX, double rightX){
		while(iteration < maxIterations){
			double x = midpoint(leftX, rightX);
			double lowY = evaluator.evaluate(leftX, expression);
			double upY = evaluator.evaluate(rightX, expression);
			if(searchMax ? (lowY >= upY) : (lowY <= upY)){
				iteration++;
				rightX = x;
			} else{
				iteration++;
				leftX = x;
			}
		}
		return midpoint(leftX, rightX);
	}
	
	/**
	 * Compares the slopes of the two halves; equal slopes end the search early, when the curvature
	 * change can't be placed more closely.
	 */
	private double searchInflectionPoint(int iteration, boolean searchMin, double leftX, double rightX){
		double x, lowY, secondY, upY;
		int steepness;
		while(iteration < maxIterations){
			x = midpoint(leftX, rightX);
			secondY = evaluator.evaluate(x, expression);
			lowY = evaluator.evaluate(leftX, expression);
			upY = evaluator.evaluate(rightX, expression);
			steepness = Double.compare(secondY - lowY, upY - secondY);
			if(steepness == 0)
				break;
			else if(searchMin ? (steepness <= 0) :  (steepness >= 0)){
				iteration++;
				leftX = x;
			} else{
				iteration++;
				rightX = x;
			}
		}
		return midpoint(leftX, rightX);
	}
	
	/**
	 * type selects the case in doInBackground: 0 zeros, 1 minima, 2 maxima, 3 inflection points, 4
	 * intercepts.
	 */
	public final void setup(int type, Context context, int maxIterations, int steps, int digits){
		this.mode = type;
		this.context = context;
		this.maxIterations = maxIterations;
		this.steps = steps;
		this.digits = digits;
	}
	
	public final void setListener(AnalysisListener listener){
		this.listener = listener;
	}
	
@Override
protected final Object doInBackground(Object[] arguments) {
	// There is one result per function, in the order of the functionList in the bundle.
	String[] results = new String[((Bundle[])arguments)[0].getStringArrayList("functionList").size()];
	String minExpression;
	ArrayList<String> expressions = ((Bundle[])arguments)[0].getStringArrayList("functionList");
	switch(mode){
	case 0:	// zeros
		for(int i=0; i<results.length; i++){
			expression = expressions.get(i);
			results[i] = findRoots(((Bundle[])arguments)[0].getDouble("Xmin"), ((Bundle[])arguments)[0].getDouble("Xmax"), steps, null);
		}
		break;
	case 1: 	// minima
		for(int i=0; i<results.length; i++){	// calculate all minima for all functions
            expression = expressions.get(i);
            results[i] = findTurningPoints(false, ((Bundle[])arguments)[0].getDouble("Xmin"), ((Bundle[])arguments)[0].getDouble("Xmax"), steps);
        }
			break;
	case 2:		// maxima
		for(int i=0; i<results.length; i++){
            expression = expressions.get(i);
            results[i] = findTurningPoints(true, ((Bundle[])arguments)[0].getDouble("Xmin"), ((Bundle[])arguments)[0].getDouble("Xmax"), steps);
        }
			break;
	case 3: 	// inflection points
		for(int i=0; i<results.length; i++){
		expression = expressions.get(i);
		double leftX = ((Bundle[])arguments)[0].getDouble("Xmin");
		double rightX = ((Bundle[])arguments)[0].getDouble("Xmax");
		int steps = this.steps;
		// Needs steps of at least 3; the first three samples only set up the first two
		// differences.
		double[] rootsArray = new double[steps-2];
		double[] yArray = new double[steps-2];
		int position = 0;
		double delta = (rightX-leftX)/steps;
		double y, lowY = evaluator.evaluate(leftX, expression);
		double nextY = evaluator.evaluate(leftX+delta, expression);
		double nextNextY = evaluator.evaluate(2*delta+leftX, expression);
		double prevX, prevDiff;
		double diff = nextNextY - nextY;
		prevX = 2*delta+leftX;
		double nextX = leftX + 3*delta;
		prevDiff = nextY - lowY;
		// Compares successive first differences; a change in their trend marks an inflection
		// point.
		boolean lastIncreasing = diff > prevDiff;
		while(nextX <= rightX){
			y = evaluator.evaluate(nextX, expression);
			double newDiff;
			if(evaluator.isValid && evaluator.errorPosition == 0){
				newDiff = y - nextNextY;
				if(lastIncreasing){
					if(newDiff < diff){
						// If the differences turn from positive to negative, it is skipped as an
						// extremum.
						if(!(diff > 0) || !(newDiff < 0)){	// a change from rising to falling values is an extremum, not an inflection point
							rootsArray[position] = searchInflectionPoint(1, lastIncreasing, prevX-delta, nextX);
							yArray[position] = evaluator.evaluate(rootsArray[position], expression);
							position++;
							lastIncreasing = false;
						}
					}
				} else{
					if(newDiff > diff){
						if(!(diff < 0) || !(newDiff > 0)){
							rootsArray[position] = searchInflectionPoint(1, lastIncreasing, prevX-delta, nextX);
							yArray[position] = evaluator.evaluate(rootsArray[position], expression);
							position++;
							lastIncreasing = true;
						}
					}
				}
				prevX = nextX;
			} else{	// keep the last valid values
				newDiff = diff;
				y = nextNextY;
			}
			nextX = nextX+delta;
			diff = newDiff;
			nextNextY = y;
		}
		results[i] = formatPairs(rootsArray, yArray, position, "; ");
		}
		break;
	case 4:		// intercepts with each of the other functions
		for(int i=0; i<results.length; i++){
			String rString = "";
			for(int j=0; j<results.length;j++)
			if(j != i){
			rString += expressions.get(j)+": ";
			minExpression = expressions.get(i);
			String diffExpression = expressions.get(j);
			double leftX = ((Bundle[])arguments)[0].getDouble("Xmin");
			double rightX = ((Bundle[])arguments)[0].getDouble("Xmax");
			int steps = this.steps;
			// Roots of the difference f_i - (f_j) are the intersection points; brackets keep the
			// sign of f_j's terms.
			expression = minExpression + "-(" + diffExpression + ")";
			// Passing minExpression makes each root report its y value on function i.
			rString += findRoots(leftX, rightX, steps, minExpression) + "\n";
			}
			results[i] = rString;
		}
		break;
	}
	return results;
}
@Override
protected final void onProgressUpdate(Object[] values) {
	listener.onProgress(((Integer[])values)[0]);
}

@Override
protected final void onPostExecute(Object results) {
	listener.onResults((String[])results, mode);
}

@Override
protected final void onPreExecute() {
	// Fails before the work starts if no listener was attached through setListener.
	if(listener == null)
		throw new ClassCastException(context.toString() + " must implement AdditionalDialogListener");
	// The parser is created here, so setup and setListener must both be called before execute.
	evaluator = new FormulaParser();
}

}
