package com.drarebex.functioncapture;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.SurfaceHolder;

import java.util.ArrayList;

final class GraphThread extends Thread {
	
	// Pixel y values of each function at the given x pixel
	int[][] functionValues;
	// Marks the pixels where a function could not be evaluated
	boolean[][] gaps;
	public volatile boolean running = false;
	private DrawingSpace space;
	// Holder of the output view
	private SurfaceHolder holder;
	// Paths which hold grid lines, axis and function drawings
	private Path gridPath, axisPath, functionPath;
	public int textOffset = 0;

	public GraphThread(DrawingSpace space, SurfaceHolder holder) {
		super();
		
		this.space = space;
		this.holder = holder;
		
		// set the drawing thread's priority; the highest maps to urgent display when it starts
		setPriority(Thread.MAX_PRIORITY);
	}

	/* This method converts a pixel value of the canvas to a corresponding
	 * coordinate on the coordinate system, scaled by the canvas width.
	 * @pixel is the value of the pixel on the canvas
	 * @min is the lowest value of the canvas
	 * @max is the highest value of the canvas*/
	private double pixelToCoord(char axis, float pixel, double min, double max) {
		return pixel * (max - min) / space.width + min;
	}

	/* This method is opposite to pixelToCoord() and converts
	 * a coordinate value of the system object to a corresponding x or y pixel value
	 * @coord is the coordinate
	 *        double type because it can be any value, not only integer
	 * @min is the lowest coordinate represented by any pixel
	 * @max is the highest coordinate represented by any pixel
	 * returns integer even if coord is double,
	 * 		   because only int pixels exist on screen */
	private int coordToPixel(char axis, double coord, double min, double max) {
		double value;
		switch (axis) {
			case 'x':
				value = Math.round((coord - min) / (max - min) * space.width);
				break;
	
			case 'y':
				value = Math.round((max - coord) / (max - min) * space.height);
				break;
				
			default:
				value = 0.0;
		}
		// Math.round returns a long, so a point far off screen can fall outside the int range;
		// clamp it to the int limits so the cast in the else branch cannot wrap around to the
		// opposite sign.
		if(Math.abs(value) > Integer.MAX_VALUE) {
			if(value > 0) {
				return Integer.MAX_VALUE;
			} else {
				return Integer.MIN_VALUE;
			}
		} else {
			return (int)value;
		}
		
		/*
		 * for any other coordinate character
		 * value stays 0.0 and the returned value is 0 */
	}

	/* This method draws the functions with given values on given canvas.
	 * Also draws the function names on the corners of the canvas
	 * @values are the coordinate transformed values of the functions calculated
	 *         by computeValues() method */
	private Canvas drawFunctions(int[][] values, Canvas canvas) {
		// Reset function path
		functionPath = resetPath(functionPath);
		
		// Paths for drawing
		// the top function should be drawn with highest priority
		for (int i = values.length - 1; i >= 0; i--) {
			// Set the predefined color for this function paint
			space.curvePaint.setColor(space.functionBundle.getIntegerArrayList("functionColors").get(i));
			
			// Clear path if not empty to reuse
			if (!functionPath.isEmpty()) {
				functionPath.rewind();
			}
			functionPath.incReserve(values[i].length);
			
			// Check if previous value is beyond upper or lower display border or not drawn
			boolean wasBeyondBorders = true;		
			
			for (int x = 0; x < values[i].length; x++) {
				// Move up if can't draw
				if(gaps[i][x]) {
					wasBeyondBorders = true;
				} else if (values[i][x] != Integer.MAX_VALUE - 1) {
					// values of Integer.MAX_VALUE - 1 are skipped pixels and are not drawn
					if (x >= 0 && x < space.width && values[i][x] >= 0 && values[i][x] < space.height) {
						// Add one line to the path
						if(x > 1) {
							// A skipped pixel (Integer.MAX_VALUE - 1) right before this one leaves
							// no point to join, so continuity is judged by the pixel two back;
							// otherwise by the previous one. When x is 0 or 1 that lookback is not
							// possible and the path simply starts here.
							boolean previousSkipped = values[i][x-1] == Integer.MAX_VALUE - 1;
							if(previousSkipped? !gaps[i][x-2] : !gaps[i][x-1]) {
								functionPath.lineTo(x, values[i][x]);
							} else {
								functionPath.moveTo(x, values[i][x]);
							}
						} else {
							functionPath.moveTo(x, values[i][x]);					
						}
						wasBeyondBorders = false;
					} else if (!wasBeyondBorders) {
						// Draw a line to the border
						functionPath.lineTo(x, values[i][x] <= 0 ? 0 : space.height - 1);
						wasBeyondBorders = true;
					} else { // move to the border without drawing
						functionPath.moveTo(x, values[i][x] <= 0 ? 0 : space.height - 1);
					}
				}
			}
			canvas.drawPath(functionPath, space.curvePaint);
		}
		
		if(space.showFunctionLabels) {
			// Draw function names as captions
			ArrayList<String> functionList = space.functionBundle.getStringArrayList("functionList");
			ArrayList<Integer> functionColors = space.functionBundle.getIntegerArrayList("functionColors");
			// Save beforehand
			int graphX = 0;
			int graphY = 0;
			// Advance y
			boolean shouldGoDown = false;
	
			int margin = space.width / 20;
			int differenceY = DrawingSpace.dpToPx(space, 16.0F);
	
			Paint.Align alignBefore = space.textPaint.getTextAlign();
			int color = space.textPaint.getColor();
			switch (space.unitPosition) {
				case 0:
				case 4:
					graphX = space.width - margin;
					graphY = space.height - space.height / 20;
					
					space.textPaint.setTextAlign(Paint.Align.RIGHT);
					break;
	
				case 2:
					graphX = space.width - margin;
					graphY = space.height / 20 + textOffset;
	
					shouldGoDown = true;
					space.textPaint.setTextAlign(Paint.Align.RIGHT);
					break;
	
				case 3:
					graphX = margin;
					graphY = space.height - space.height / 20;
					
					space.textPaint.setTextAlign(Paint.Align.LEFT);
					break;
	
				case 1:
					graphX = margin;
					graphY = space.height / 20 + textOffset;
	
					shouldGoDown = true;
					space.textPaint.setTextAlign(Paint.Align.LEFT);
					break;
			}
			
			// At positions other than 0 the names start two lines away from the scale bar so they
			// do not cover it.
			if(space.unitPosition != 0) {
				if(shouldGoDown) {
					graphY += differenceY * 2;
				} else {
					graphY -= differenceY * 2;
				}	
			}
			
			// Draw the names from the last function on, one line apart
			for (int i = functionList.size() - 1; i >= 0; i--) {
				space.textPaint.setColor(functionColors.get(i));
				canvas.drawText(functionList.get(i),
								graphX,
								graphY,
								space.textPaint);
	
			if(shouldGoDown)
					graphY += differenceY;
				else
					graphY -= differenceY;
			}
			// textPaint is shared with the axis labels, so its alignment and colour are put back
			// after the captions.
			space.textPaint.setTextAlign(alignBefore);
			space.textPaint.setColor(color);
		}
		return canvas;
	}

	/* Reinitializes the path or initializes the path if it is null
	 * @path the path to be reinitalized or initialized if null 
	 * @return the resetted path object */
	private static Path resetPath(Path path) {
		// A new path uses even-odd fill; both a new path and an existing one are reset before
		// reuse.
		if(path == null) {
			path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
		}
		path.reset();
		return path;
	}

	/* Adds a line between two points, clipped to the canvas, to the grid or axis path
	 * depending on the given paint
	 * @yOffset the vertical pixel offset of the line */
	private void drawClippedLine(double startX,
			double startY,
			double endX,
			double endY,
			double x1,
			double x2,
			double y1,
			double y2,
			Paint paint,
			int yOffset) {
		int sx = coordToPixel('x', startX, x1, x2);
		int sy = coordToPixel('y', startY, y1, y2) + yOffset;
		int ex = coordToPixel('x', endX, x1, x2);
		int ey = coordToPixel('y', endY, y1, y2) + yOffset;
		
		// Each pair of end points is clamped on its own axis. The line is dropped only when both
		// ends lie on the same side outside the canvas. Clamping moves the end points, so a
		// slanted line can change slope.
		if(sx < 0) {
			if(ex < 0) {
				return;
			} else {
				sx = 0;
			}
		}
		if(ex < 0) ex = 0;
		
		if(sx >= space.width) {
			if(ex >= space.width) {
				return;
			} else {
				sx = space.width - 1;
			}
		}
		if(ex >= space.width) ex = space.width - 1;
		
		
		if(sy < 0) {
			if(ey < 0) {
				return;
			} else {
				sy = 0;
			}
		}
		if(ey < 0) ey = 0;
		
		if(sy >= space.height) {
			if(ey >= space.height) {
				return;
			} else {
				sy = space.height - 1;
			}
		}
		if(ey >= space.height) ey = space.height - 1;
		
		// The paint decides which path gets the line; any other paint adds nothing.
		if(paint.equals(space.gridPaint)) {
			gridPath.moveTo(sx, sy);
			gridPath.lineTo(ex, ey);
		} else {
			if(paint.equals(space.tickPaint)) {
				axisPath.moveTo(sx, sy);
				axisPath.lineTo(ex, ey);
			}
		}
	}

	private void drawLabel(String value, double locX, double locY,
			double x1, double x2, double y1, double y2, Canvas canvas, int xOffset, int yOffset) {
		/* draws the text at the pixel position of the given coordinates,
		 * moved down by yOffset */
		canvas.drawText(value,
				coordToPixel('x', locX, x1, x2) + 0,
				coordToPixel('y', locY, y1, y2) + yOffset,
				space.textPaint);
	}

	/* Computes the values of the functions from from to to
	 * @from the first horizontal pixel to start computing
	 * @to the last horizontal pixel to be computed (exclusive) */
	private int[][] computeValues(int[][] values,
			ArrayList functionList,
			int from, int to,
			double x1, double x2,
			double y1, double y2) {
		// Loop through all functions
		// Each pixel of displayed area
		for(int i = values.length - 1; i >= 0; i--) {
			for(int x = from; x < to; x++) {
				// in low resolution mode only every second pixel is computed
				if(space.activity.forceRedraw && (x & 0x01) == 0) {
					// Integer.MAX_VALUE - 1 is the marker for a pixel that was not computed;
					// drawFunctions skips it, and the scroll shift leaves it unchanged instead of
					// adding byY.
					values[i][x] = Integer.MAX_VALUE - 1;	// assign a value that will not be drawn
					gaps[i][x] = false;	// no error
					continue;
				}
				
				// evaluate the function at the coordinate of this pixel
				double xCoordinate = pixelToCoord('x', x, x1, x2);
				double y = space.parser.evaluate(xCoordinate, (String) functionList.get(i));

				/* check if the function really exists at this coordinate,
				 * it may not be valid at some points,
				 * so move to next pixel */
				if(!space.parser.isValid || space.parser.errorPosition != 0) {
					gaps[i][x] = true;	// there is a gap here
					continue;
				}
				
				// Save the value to the graph values array
				values[i][x] = coordToPixel('y', y, y1, y2);
				gaps[i][x] = false; // there is no error
			}
		}
		
		return values;
	}

	/*
	 * Holder method that provides a safe way to save
	 * the GraphThread's owner's state.
	 */
	public final Bundle saveState(Bundle bundle) {
		synchronized (holder) {
			if (bundle != null) {
				bundle.putBundle("functionBundle", space.functionBundle); //function
										 // entries are saved
			}
		}

		return bundle;
	}

	public final void pause() {
		synchronized (holder) {
			if (running)
				setRunning(false);
		}
	}

	public final void drawGraph(Canvas canvas) {

		// Fill the canvas with light gray color
		canvas.drawColor(
				0xFFEBEBEB);

		// Get the coordinates of the canvas
		double x1 = space.viewport.minX;
		double x2 = space.viewport.maxX;
		double y1 = space.viewport.minY;
		double y2 = space.viewport.maxY;
		// Reset axis path to use it
		axisPath = resetPath(axisPath);

		// Reset grid path to be used
		if(space.raster) gridPath = resetPath(gridPath);
			
		// Determine the interval between grid lines
		double difference = 0.0;
		int colonIndex = 0;
		// The grid interval comes from the x span on a portrait canvas and from the y span
		// otherwise, and the same interval is used for both axes.
		if (space.height >= space.width) {
			difference = Math.abs(x2 - x1) / 2.0;
			double number = difference;
			double multiplyThisWith = 1.0;
			int iterator = 0;
			// Scale half of the visible span into the range (1, 10] to find a power-of-ten grid
			// interval. Example: a span of 40 gives 20, which becomes 2 after one division, so
			// difference = 10 and colonIndex = -1.
			while(number > 10) {
				number /= 10;
				multiplyThisWith *= 10;
				--iterator;
			}
			while(number <= 1) {
				number *= 10;
				++iterator;
				multiplyThisWith /= 10;
			}
			difference = multiplyThisWith;
			colonIndex = iterator;
		} else {
			difference = Math.abs(y2 - y1) / 2.0;
			double number = difference;
			double multiplyThisWith = 1.0;
			int iterator = 0;
			while(number > 10) {
				number /= 10;
				multiplyThisWith *= 10;
				--iterator;
			}
			while(number <= 1) {
				number *= 10;
				++iterator;
				multiplyThisWith /= 10;
			}
			difference = multiplyThisWith;
			colonIndex = iterator;
		}

		int tickLength = DrawingSpace.dpToPx(space, 4.0F);
		
		// Draw x/y axes labels
		double labelXOffsetFromCoordinateLine = pixelToCoord('x',
				coordToPixel('x', 0, x1, x2)
						+ tickLength,
				x1,
				x2);
		// Start at x1 truncated to the interval's digit so the grid lines fall on multiples of the
		// interval. Steps are repeated double additions, so rounding error can build up.
		for (double i = space.parser.truncate(x1, colonIndex); i <= x2; i += difference) {
			if(space.raster) { //show grid
				// draw a grid line except on the axis
				if (i != 0.0) {
					drawClippedLine(i, y2, i, y1,
							x1,
							x2,
							y1, y2,
							space.gridPaint, 0);
				}
			}

			// draw a tick mark on the x axis
			// decide between top, middle (0) and bottom of screen
			if (y1 >= 0) {
				drawClippedLine(i, y1 + labelXOffsetFromCoordinateLine, i, y1,
						x1,
						x2,
						y1, y2,
						space.tickPaint, 0);
			} else {
				if (y2 <= 0) {
					drawClippedLine(i, y2, i, y2 - labelXOffsetFromCoordinateLine,
							x1,
							x2,
							y1, y2,
							space.tickPaint, textOffset);
				} else {
					drawClippedLine(i, labelXOffsetFromCoordinateLine, i, -labelXOffsetFromCoordinateLine,
							x1,
							x2,
							y1, y2,
							space.tickPaint, 0);
				}
			}
		}

		// Mirror the label offset for y
		double labelYOffsetFromCoordinateLine = pixelToCoord('x',
				coordToPixel('x', 0, x1, x2)
						+ tickLength,
				x1,
				x2);
		for (double i = space.parser.truncate(y1, colonIndex); i <= y2; i += difference) {
			// Draw grid lines if set in settings (grayscale)
			if(space.raster) {
				if (i != 0.0) {
					drawClippedLine(x1, i, x2, i,
							x1,
							x2,
							y1, y2,
							space.gridPaint, 0);
				}
			}

			// Draw a tick mark at the left border if the y axis is left of the screen
			if (x1 >= 0) {
				drawClippedLine(x1 + labelYOffsetFromCoordinateLine, i, x1, i,
						x1,
						x2,
						y1, y2,
						space.tickPaint, 0);
			} else {
				// Draw a tick mark at the right border if the y axis is right of the screen
				if (x2 <= 0) {
					drawClippedLine(x2, i, x2 - labelYOffsetFromCoordinateLine, i,
							x1,
							x2,
							y1, y2,
							space.tickPaint, 0);
				} else {
					// otherwise draw the tick mark across the y axis
					drawClippedLine(labelYOffsetFromCoordinateLine, i, -labelYOffsetFromCoordinateLine, i,
							x1,
							x2,
							y1, y2,
							space.tickPaint, 0);
				}
			}
		}

		// Draw the x and y axes
		drawClippedLine(x1, 0, x2, 0,
				x1,
				x2,
				y1, y2,
				space.tickPaint, 0);
		drawClippedLine(0, y1, 0, y2,
				x1,
				x2,
				y1, y2,
				space.tickPaint, 0);

		// position the grid and axes on the canvas
		if(space.raster) canvas.drawPath(gridPath, space.gridPaint); // render a path for grid
		canvas.drawPath(axisPath, space.tickPaint); // render a thicker path for axes

		space.textPaint.setTextAlign(Paint.Align.CENTER);
		// Label the grid marks whose digit at the interval's position is 0, 2, 5 or 8
		for (double i = space.parser.truncate(x1, colonIndex); i <= x2; i += difference) {
			// The digit of i at the interval's position decides which grid lines get a label, so
			// labels are not crowded onto every line.
			char labelDigit = space.parser.digitAt(i, -colonIndex);
			if (labelDigit == '5'
					||  labelDigit == '0'
					|| labelDigit == '2'
					|| labelDigit == '8') {

				// Decide between top, middle (0) and bottom of screen
				if (y1 >= 0) {
					drawLabel(space.parser.format(i, space.digits), i, y1 + 2 * labelXOffsetFromCoordinateLine, x1,
							x2,
							y1, y2,
							canvas, 0, 0);
				} else {
					if (y2 <= 0) {
						drawLabel(space.parser.format(i, space.digits), i, y2 - 2 * labelXOffsetFromCoordinateLine, x1,
								x2,
								y1, y2,
								canvas, 0, textOffset + (int)space.textPaint.getTextSize());
					} else {
						drawLabel(space.parser.format(i, space.digits), i, -2 * labelXOffsetFromCoordinateLine, x1,
								x2,
								y1, y2,
								canvas, 0, (int)space.textPaint.getTextSize());
					}
				}
			}
		}

		// Y axis offset goes left or right whether axis
		// is on screen on left or right
		if (x1 >= 0) {
			space.textPaint.setTextAlign(Paint.Align.LEFT);
		} else {
			space.textPaint.setTextAlign(Paint.Align.RIGHT);

		}

		// Now do the same with the Y axis labels
		for (double i = space.parser.truncate(y1, colonIndex); i <= y2;
				i += difference) {
			char labelDigit = space.parser.digitAt(i, -colonIndex);
			if (labelDigit == '5'
					||  labelDigit == '0'
					|| labelDigit == '2'
					|| labelDigit == '8') {

				if (x1 >= 0) {
					drawLabel(space.parser.format(i, space.digits), x1 + 2 * labelYOffsetFromCoordinateLine, i, x1,
							x2,
							y1, y2,
							canvas, 0, (int)(space.textPaint.getTextSize() / 2.5));
				} else {
					if (x2 <= 0) {
						drawLabel(space.parser.format(i, space.digits), x2 - 2 * labelYOffsetFromCoordinateLine, i, x1,
								x2,
								y1, y2,
								canvas, 0, (int)(space.textPaint.getTextSize() / 2.5));
					} else {
						drawLabel(space.parser.format(i, space.digits), -2 * labelYOffsetFromCoordinateLine, i, x1,
								x2,
								y1, y2,
								canvas, 0, (int)(space.textPaint.getTextSize() / 2.5));
					}
				}
			}
		}
		
		//restore align
		space.textPaint.setTextAlign(Paint.Align.CENTER);
		
		//draw a line with scale equal to the distance on this graph between two major gridlines
		// find out the distance between two major gridlines
		int unitLength = coordToPixel('x', difference, x1, x2)
					- coordToPixel('x', 0, x1, x2);
		/* steps:
		 * 1, decide the location
		 * 2, decide and draw the line
		 * 3, draw a caption above the line */
		int startX = 0, endX = 0, y = 0;
		
		switch(space.unitPosition) {
			case 4:
				startX = space.width - space.width / 20;
				y = space.height - space.height / 20;
				endX = startX - unitLength;
				break;
				
			case 3:
				startX = space.width / 20;
				y = space.height - space.height / 20;
				endX = unitLength + startX;
				break;
				
			case 2:
				startX = space.width - space.width / 20;
				y = space.height / 20;
				y += textOffset;
				endX = startX - unitLength;
				break;
				
			case 1:
				startX = space.width / 20;
				y = space.height / 20;
				y += textOffset;
				endX = unitLength + startX;
				break;
		}
		
		// no scale is drawn without text
		if (space.unitPosition != 0) {
			int littleTickScaledSize = DrawingSpace.dpToPx(space, 4.0F);
			int captionMiddle = ((endX - startX) / 2) + startX;
			// draw the line for units from start to finish
			canvas.drawLine(startX, y, endX, y, space.tickPaint);
			// draw the ends of the mark
			canvas.drawLine(startX, y - littleTickScaledSize, startX, y + littleTickScaledSize, space.tickPaint);
			canvas.drawLine(endX, y - littleTickScaledSize, endX, y + littleTickScaledSize, space.tickPaint);
			canvas.drawText(space.parser.format(difference, space.digits), captionMiddle, y - littleTickScaledSize / 2, space.textPaint);
		}

		if (space.functionBundle != null) {
			/* if there is some part scrolled,
			 * then move the scrolled part... */
			if((space.viewport.pendingDx != 0 || space.viewport.pendingDy != 0)
					&& (space.viewport.pendingDx < space.width
					&& space.viewport.pendingDx > -space.width
					&& space.viewport.pendingDy < space.height)) {
				int[][] values = functionValues; /* use this temporary variable that originally has the same value
													* and use the same memory as the big array */
				ArrayList<String> functionList = space.functionBundle.getStringArrayList("functionList");
				int byX = space.viewport.pendingDx;
		        int byY = space.viewport.pendingDy;
		        
		        //scrolled object to any direction, for each function, for each horizontal pixel
				if(byX >= 0) {
					int newRight = space.width;
					for(int i = 0; i < functionList.size(); i++) {
						for(int x = newRight - 1; x >= byX; --x) {	// take always the value before...

							// Shifting right by byX means walking from the right end down to byX
							// so that every source cell x - byX is read before it is overwritten.
							// Example: byX = 3 moves pixel 0 to 3, and pixels 0 to 2 are then
							// recomputed.
							values[i][x] = values[i][x - byX]
									// add 0 if the value is invalid or clamped at the int limits, i.e. the if is true
					                + (Math.abs((long) values[i][x - byX]) >= Integer.MAX_VALUE - 1? 0 : byY);
							
					        gaps[i][x] = gaps[i][x - byX];
					    }
					}
				} else {
					int newLeft = space.width + byX;	// add because negative
					for(int i = 0; i < functionList.size(); i++) {
						// For a negative byX the source x - byX lies to the right, so the loop
						// walks left to right to read each source before it is overwritten.
						// Example: byX = -3 moves pixel 3 to 0, and the last 3 pixels are
						// recomputed.
						for(int x = 0; x < newLeft; x++) {	// take always the value before...

							values[i][x] = values[i][x - byX]
									// add 0 if the value is invalid or clamped at the int limits, i.e. the if is true
			                        + (Math.abs((long) values[i][x - byX]) >= Integer.MAX_VALUE - 1? 0 : byY);
							
			                gaps[i][x] = gaps[i][x - byX];
			            }
					}
				}
				
				/* fill in the resulting rest of the missing area,
				 * which is byX pixels of width or -byX if byX was negative */
				double newX1 = x1;
				double newX2 = x2;
				double newY1 = y1;
				double newY2 = y2;
				// Only the strip uncovered by the horizontal shift is evaluated again; the rest
				// keeps the cached values with byY added.
				if(byX >= 0) {
					values = computeValues(values, functionList, 0, byX,
							newX1, newX2, newY1, newY2);
				} else {
					//right side
					values = computeValues(values, functionList, space.width + byX, space.width,
							newX1, newX2, newY1, newY2);
				}
				
				/* ... & do the rest of drawing in the same way for all cases */
				drawFunctions(functionValues, canvas);	// draw the computed parts
				
			} else {	
				// get the function values
				// Save the results to the functionValues array to use them
				functionValues = computeValues(functionValues, space.functionBundle.getStringArrayList("functionList"), 0, space.width,
						x1,
						x2,
						y1, y2);
				// draw the functions and the captions of their names
				drawFunctions(functionValues, canvas);
				
			}
		}
		//save the previous x and y to get the displacement of the view from this graph to the next
		space.viewport.clearPending();
	}

	public final void setRunning(boolean shouldRun) {
		running = shouldRun;
		if(running) {
			// The arrays are sized only once, from the function count and canvas width at the time
			// they are created; they are not resized later.
			if(space.renderThread.functionValues == null && space.functionBundle != null) {
				// Size the arrays by the number of functions and the canvas width
				space.renderThread.functionValues =
						new int[space.functionBundle.getStringArrayList("functionList").size()][space.width];
				space.renderThread.gaps =
						new boolean[space.functionBundle.getStringArrayList("functionList").size()][space.width];
			}
		}
	}

	public final synchronized void restoreState(Bundle bundle) {
		synchronized (holder) {
			if (bundle != null && space.functionBundle == null) {
				space.functionBundle = bundle.getBundle("functionBundle");
			}
		}
	}

	@Override
	public final void run() {
		Canvas canvas;
		while (running) {
			// This loop spins without sleeping while no redraw is requested.
			if(space.activity.redraw) {	// if there is a need to redraw the graphic area
				// Synchronize all with DrawingSpace object
				synchronized (space.viewport) {
					canvas = null;
					
					try {
						// Get a handle to the canvas and lock it
						canvas = holder.lockCanvas(null);
						// Don't allow access from other threads while drawing
						synchronized (holder) {
							if(canvas != null) {
								drawGraph(canvas);
							}
						}
					} finally {
						/* don't update the surface if the lock was unsuccessful */
						if (canvas != null) {
							// The canvas must always be unlocked in finally, even if drawing
							// throws, or the surface stays locked.
							holder.unlockCanvasAndPost(canvas);
						}
					}
					
					// redraw the graphic area
					space.viewport.zoomed = false;
					space.activity.forceRedraw = false;	// reset the low resolution mode
					space.activity.redraw = false;	// no more needed redraws
				}
			}
		}
	}
}
