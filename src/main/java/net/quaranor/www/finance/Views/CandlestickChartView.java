/*
 * Draws a scrollable, zoomable candlestick chart of `Bar` data with volume bars, price overlays,
 * an optional oscillator pane and user line drawings. Index 0 of the candle list is the newest
 * bar, and `startIndex` is the newest bar on screen, drawn at the right; older bars run left.
 * Setters store state and call `invalidate()`. `onDraw` then runs `drawChart`, which finds the
 * price extremes, sizes margins, then draws frame, candles, axes, overlays and drawings, followed
 * by the oscillator when shown. Touches zoom, drag drawing handles or create a drawing in draw
 * mode. Drawings persist in `SharedPreferences` as comma-separated records joined by slashes.
 */
package net.quaranor.www.finance.Views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.quaranor.www.tradertrainer.R;
import trading.indicators.Bar;

public class CandlestickChartView extends View {

	private int viewWidth;
	private int viewHeight;
	/**
	 * Index of the newest visible bar; the window covers `startIndex` to `startIndex + visibleBars
	 * - 1`.
	 */
	private int startIndex;
	private int visibleBars;
	private float minPrice;
	private float maxPrice;
	/**
	 * Share of the view height reserved below the price plot for the oscillator pane;
	 * `computeLayout` uses it as the bottom margin only while the oscillator is shown.
	 */
	private float volumeFraction;
	private float maxVolume;
	/**
	 * True while the next touch gesture creates a drawing of `pendingDrawMode` rather than zooming
	 * or dragging.
	 */
	private boolean drawMode;
	private float topMargin;
	private float textSize;
	private float charWidth;
	private float rightMargin, leftMargin;
	private float bottomMargin;
	private Canvas canvas;
	private float plotWidth, plotHeight;
	private float candleWidth;
	private float cursorX, cursorTop;
	/**
	 * Gap between candles, kept at half a candle width by `drawCandles`, so each bar takes 1.5
	 * candle widths of plot.
	 */
	private float candleSpacing;
	private float volumeBaseY;
	private float priceRange; //e.g. num dollars between max and min
	/**
	 * Last array from `getMaxMinMaxVolPriceAndVerticalSpan`: max high, min low, max volume, price
	 * range.
	 */
	private float[] statistics;
	private Paint axisPaint, gridLinePaint, dateTextPaint, axisTextPaint, priceLabelPaint, priceLabelBackgroundPaint;
	private Paint candleUpFillPaint, candleUpStrokePaint, candleUpLinePaint;
	private Paint candleDownFillPaint, candleDownStrokePaint, candleDownLinePaint;
	private Paint volumeUpPaint, volumeDownPaint;
	private Paint priceLinePaint;
	/**
	 * Point where the last zoom step or touch happened; horizontal moves are measured from here in
	 * 5 px steps.
	 */
	private PointF lastTouchPoint;
	private ArrayList<Bar> candles;
	private ArrayList<OverlaySeries> overlays;
	private int overlayLegendOffset;
	NumberFormat numberFormat;
	private ArrayList<DrawingObject> drawings;
	private Paint rsiUpperPaint, rsiMiddlePaint, rsiLowerPaint;
	private Paint stochUpperPaint, stochLowerPaint;
	private OscillatorData oscillator;
	private DrawMode pendingDrawMode;
	private DrawingObject activeDrawing;
	private boolean draggingDrawing;
	private SharedPreferences preferences;
	/**
	 * Recomputed on each draw as one bar per 3 px of width.
	 */
	private int maxVisibleBars = 400;



	/**
	 * A line series drawn over the price plot; `values` is indexed like the candle list, with 0
	 * the newest bar.
	 */
	private class OverlaySeries {
		private float[] values;
		private Paint paint;
		private String name;
		public OverlaySeries(String name, Paint paint, float[] values) {
			this.name = name;
			setPaint(paint);
			setValues(values);
		}
		private void setPaint(Paint paint) {
			this.paint = paint;
			// Sets the width on the `Paint` object passed in, which is the same object the caller
			// holds.
			paint.setStrokeWidth(2);
		}
		private void setValues(float[] values) {
			this.values = values;
		}
		public String getName() {
			return name;
		}
		public Paint getPaint() {
			return paint;
		}
		public float[] getValues() {
			return values;
		}
	}

	/**
	 * Oscillator series indexed as `values[series][bar]`, with `paints` holding one paint per
	 * series in the same order; `drawOscillator` picks a layout by `name`.
	 */
	private class OscillatorData {
		public String name;
		public float[][] values;
		public Paint[] paints;
		public OscillatorData(String name, float[][] values, Paint[] paints) {
			this.name = name;
			this.values = values;
			this.paints = paints;
		}
	}

	/**
	 * A `Path` that carries the paint it is stroked with, so a list of paths can be drawn without
	 * a parallel list of paints.
	 */
	private class StrokePath extends Path {
		private Paint paint;

		public StrokePath(Paint paint) {
			this.paint = paint;
		}

		public Paint getPaint() {
			return paint;
		}
	}

	/**
	 * Base of the user drawings: two anchors kept both as bar index plus price, which survive
	 * scrolling and zooming, and as screen points, which `hitTest` uses. Its own `startIndex`
	 * field hides the view's, so view-level code here must write
	 * `CandlestickChartView.this.startIndex`.
	 */
	private abstract class DrawingObject {
		/**
		 * 10000 squared pixels is a grab radius of 100 px around each anchor.
		 */
		float hitRadius = 10000; //squared px
		boolean draggingStart;
		boolean draggingEnd;

		DrawMode type;

		int startIndex; //index in candle chart
		float startPrice;
		int endIndex;
		float endPrice;
		PointF startPoint;
		PointF endPoint;

		public DrawingObject(int startIndex, float startPrice, int endIndex, float endPrice) {
			this.startIndex = startIndex;
			this.startPrice = startPrice;
			this.endIndex = endIndex;
			this.endPrice = endPrice;
			this.startPoint = toPoint(startIndex, startPrice);
			this.endPoint = toPoint(endIndex, endPrice);
			dateAt(startPoint);
			dateAt(endPoint);
		}

		protected void setType(DrawMode type) {
			this.type = type;
		}

		protected DrawingObject(PointF point) {
			// After this constructor `endPoint` is still null; the caller must call `moveEnd`
			// before the drawing is drawn or hit-tested, as `onTouchEvent` does right after adding
			// it.
			this.moveStart(point); //using the accessor handles initializing the
			// trendline properly
		}

		/**
		 * Maps a bar index and price to the bar's centre on screen, matching where `drawCandles`
		 * puts it. With candle width 4 and spacing 2, index `startIndex + 2` gives `diffIndex` 3
		 * and x = right edge - 6 - 10, the centre of the third bar from the right.
		 */
		protected PointF toPoint(int index, float price) {
			int diffIndex = index - CandlestickChartView.this.startIndex + 1;
			double pixelx = viewWidth - rightMargin - diffIndex * candleSpacing;
			pixelx -= (diffIndex - 0.5) * candleWidth; //left shift so that rect
			// is centered

			float pixely = topMargin + (maxPrice - price) / priceRange *
					plotHeight;
			return new PointF((float) pixelx, pixely);
		}



		/**
		 * Inverse of the x mapping: the distance left of the right plot edge, as a fraction of
		 * plot width, times `visibleBars`, added to `startIndex` and truncated. At `x ==
		 * leftMargin` the result would be `startIndex + visibleBars`, which can equal the list
		 * size, so it is capped at the last bar.
		 */
		protected int indexAt(PointF point) {
			float cursorx = viewWidth - rightMargin - point.x;
			float proportion = (cursorx) / (viewWidth - rightMargin - leftMargin );
			float index = visibleBars * proportion + CandlestickChartView.this.startIndex;
			return Math.min((int) (index), candles.size() - 1);
		}

		/**
		 * Inverse of the y mapping in `toPoint`: the bottom plot edge gives `minPrice` and the top
		 * gives `maxPrice`, linear between.
		 */
		protected float priceAt(PointF point) {

			float proportion = (viewHeight - bottomMargin - point.y) / (viewHeight - bottomMargin - topMargin);
			return proportion * (maxPrice - minPrice) + minPrice;

		}

		protected GregorianCalendar dateAt(PointF point) {
			Bar candle = candles.get(indexAt(point));
			return candle.date;
		}

		/**
		 * Edges count as inside, so a point exactly on the top or bottom plot line passes.
		 */
		protected boolean isOnChart(PointF point) {
			boolean xInRange = false;
			boolean yInRange = false;
			xInRange = point.x >= leftMargin && point.x <= viewWidth - rightMargin;
			yInRange = point.y >= topMargin && point.y <= viewHeight - bottomMargin;
			return xInRange && yInRange;
		}

		public abstract void draw(Canvas canvas);

		/**
		 * Measures squared distance to both anchors. When both are within range, the start wins,
		 * so `drag` moves only one anchor.
		 */
		public boolean hitTest(PointF touchPoint) {
			boolean hit = false;
			float startDistance = (touchPoint.x - startPoint.x) * (touchPoint.x - startPoint.x) +
					(touchPoint.y - startPoint.y) * (touchPoint.y - startPoint.y);
			boolean near = (startDistance < hitRadius);
			hit = hit || near;

			float distance = (touchPoint.x - endPoint.x) * (touchPoint.x - endPoint.x) +
					(touchPoint.y - endPoint.y) * (touchPoint.y - endPoint.y);
			near = (distance < hitRadius);
			hit = hit || near;

			if (hit) {
				if (startDistance < hitRadius) {
					draggingStart = true;
					draggingEnd = false;
				} else {
					draggingStart = false;
					draggingEnd = true;
				}
			}
			return hit;
		}

		public void drag(PointF point) {
			if (draggingStart) {
				moveStart(point);
			} else if (draggingEnd) {
				moveEnd(point);
			}
		}

		/**
		 * Updates the screen point and recomputes the stored price and bar index from it, so the
		 * anchor stays attached to data after later scrolling.
		 */
		public void moveStart(PointF point) {
			this.startPoint = point;
			this.dateAt(point);
			this.startPrice = priceAt(startPoint);
			this.startIndex = indexAt(startPoint);
		}

		public void moveEnd(PointF point) {
			this.endPoint = point;
			this.dateAt(point);
			this.endPrice= priceAt(endPoint);
			this.endIndex = indexAt(endPoint);
		}

		public void stopDrag() {
			draggingStart = false;
			draggingEnd = false;
		}

		/**
		 * Produces a record such as `Trendline,3,101.5,7,98.25`; `parseDrawing` reads the same
		 * five fields back in this order.
		 */
		public String serialize() {
			return type.toString() + ","
					+ startIndex + "," + startPrice + "," + endIndex + "," + endPrice;
		}
	}

	private class TrendlineDrawing extends DrawingObject {
		StrokePath linePath;

		public TrendlineDrawing(int startIndex, float startPrice, int endIndex, float endPrice) {
			super(startIndex, startPrice, endIndex, endPrice);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);

			linePath = new StrokePath(paint);
			setType(DrawMode.Trendline);
		}

		protected TrendlineDrawing(PointF point) {
			super(point);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);

			linePath = new StrokePath(paint);
			setType(DrawMode.Trendline);
		}

		@Override
		public void draw(Canvas canvas) {
			linePath.reset();
			int lSIndex = Math.min(startIndex, endIndex);
			float lSPrice = lSIndex == startIndex ? startPrice : endPrice;
			int rSIndex = Math.max(startIndex, endIndex);
			float rSPrice = rSIndex == endIndex ? endPrice : startPrice;

			PointF lSPoint = toPoint(lSIndex, lSPrice);
			PointF rSPoint = toPoint(rSIndex, rSPrice);
			if (isOnChart(lSPoint)) {
				canvas.drawCircle(lSPoint.x, lSPoint.y, 10, linePath.getPaint());
			}
			if (isOnChart(rSPoint)) {
				canvas.drawCircle(rSPoint.x, rSPoint.y, 10, linePath.getPaint());
			}
			PointF leftPoint = new PointF(); //further off end.
			PointF rightPoint = new PointF(); //closer end. More likely to be on
			// chart

			if (rSIndex != lSIndex) {
				// Price change per bar moving toward newer bars. Anchors at index 5 (price 100)
				// and 15 (price 90) give slope 1, so the price at index k is 100 + (5 - k).
				float slope = (lSPrice - rSPrice) / (rSIndex - lSIndex);

				// This end starts at the newest visible bar's centre, the same x that `toPoint`
				// gives for `startIndex`.
				leftPoint.x = (float) (viewWidth - rightMargin - candleSpacing - 0.5 * candleWidth);
				leftPoint.y = topMargin + (maxPrice - (lSPrice + slope * (lSIndex - CandlestickChartView.this.startIndex))) / priceRange * plotHeight;
				// Steps one bar older at a time while the line's price there falls outside the
				// plot. With the slope-1 example, `startIndex` 0 and `maxPrice` 104, index 0 gives
				// 105 (off chart), and i = 2 reaches index 1 at 104, exactly on the top edge.
				int i = 2;
				while (true) {
					if (isOnChart(leftPoint)) {
						break;
					}

					leftPoint.x = (float) (viewWidth - rightMargin - i * candleSpacing - (i - 0.5) * candleWidth);
					leftPoint.y = topMargin + (maxPrice - (lSPrice + slope * (lSIndex - (CandlestickChartView.this.startIndex + i - 1)))) / priceRange * plotHeight;
					i++;

					// Stops once it has walked past the older anchor, so a line wholly off the
					// plot still ends the loop.
					if (leftPoint.x < rSPoint.x) {
						break;
					}
				}

				// clip right point
				rightPoint.x = (float) (leftMargin + 0.5 * candleWidth);
				// The other end starts at the oldest visible bar (index `startIndex + visibleBars
				// - 1`) and steps toward newer bars, stopping on the plot or once it crosses the
				// first end.
				rightPoint.y = topMargin + (maxPrice - (rSPrice + slope * (rSIndex - (CandlestickChartView.this.startIndex + visibleBars - 1)))) / priceRange * plotHeight;
				i = 2;
				while (true) {
					if (isOnChart(rightPoint)) {
						break;
					}

					rightPoint.x = (float) (leftMargin + (i - 0.5) * candleWidth + (i - 1) * candleSpacing);
					rightPoint.y = topMargin + (maxPrice - (rSPrice + slope * (rSIndex - (CandlestickChartView.this.startIndex + visibleBars - i)))) / priceRange * plotHeight;
					i++;

					if (rightPoint.x > leftPoint.x) {
						break;
					}
				}

			} else {
				//draw vertical line
				leftPoint.x = (float) (viewWidth - rightMargin - ((lSIndex - CandlestickChartView.this.startIndex) + 1) * candleSpacing - (lSIndex - CandlestickChartView.this.startIndex + 1 - 0.5) * candleWidth);
				// Equal indices give no slope, so the line is drawn vertically at that bar from
				// `maxPrice` at the top to `minPrice` at the bottom.
				leftPoint.y = topMargin + (maxPrice - maxPrice) / priceRange * plotHeight;

				rightPoint.x = (float) (viewWidth - rightMargin - ((rSIndex - CandlestickChartView.this.startIndex) + 1) * candleSpacing - (rSIndex - CandlestickChartView.this.startIndex + 1 - 0.5) * candleWidth);
				rightPoint.y = topMargin + (maxPrice - minPrice) / priceRange * plotHeight;
			}

			linePath.moveTo(leftPoint.x, leftPoint.y);
			linePath.lineTo(rightPoint.x, rightPoint.y);
			canvas.drawPath(linePath, linePath.getPaint());

			// Refreshes the screen anchors from the current layout so `hitTest` finds them where
			// they are drawn after scrolling or zooming, keeping start and end matched to their
			// indices.
			if (lSIndex == startIndex) {
				this.startPoint = lSPoint;
				this.endPoint = rSPoint;
			} else {
				this.startPoint = rSPoint;
				this.endPoint = lSPoint;
			}
		}
	}

	/**
	 * A level line: its one handle is the end anchor, and `moveEnd` keeps the start on the same
	 * point.
	 */
	private class HorizontalLineDrawing extends DrawingObject {
		StrokePath linePath;

		public HorizontalLineDrawing(int startIndex, float startPrice, int endIndex, float endPrice) {
			super(startIndex, startPrice, endIndex, endPrice);
			initPaint();
		}
		protected HorizontalLineDrawing(PointF point) {
			super(point);
			initPaint();
		}

		private void initPaint() {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);

			linePath = new StrokePath(paint);
			setType(DrawMode.HorizontalLine);
		}

		@Override
		public void draw(Canvas canvas) {
			linePath.reset();
			// This per-bar offset is 0, so both ends of the line work out to `endPrice`.
			float widthOfOneTenthOfDay = 0.f;
			int i = endIndex;
			float horPrice = endPrice + (i - CandlestickChartView.this.startIndex) * 0.f;

			PointF endPoint = toPoint(i, endPrice);
			if (isOnChart(endPoint)) {
				canvas.drawCircle(endPoint.x, endPoint.y, 10, linePath.getPaint());
			}

			PointF leftPoint = new PointF(); //further off end.
			PointF rightPoint = new PointF(); //closer end. More likely to be on


			// Runs from the newest visible bar's centre to the oldest one's; it is drawn only when
			// both ends lie on the plot, which means `endPrice` is between `minPrice` and
			// `maxPrice`.
			leftPoint.x = (float) (viewWidth - rightMargin - candleSpacing - 0.5 * candleWidth);
			leftPoint.y = topMargin + (maxPrice - horPrice) / priceRange * plotHeight;


			rightPoint.x = (float) (leftMargin + 0.5 * candleWidth);
			rightPoint.y = topMargin + (maxPrice - (endPrice - (CandlestickChartView.this.startIndex + visibleBars - 1 - endIndex) * widthOfOneTenthOfDay)) / priceRange * plotHeight;

			if (isOnChart(rightPoint) && isOnChart(leftPoint)) {
				linePath.moveTo(leftPoint.x, leftPoint.y);
				linePath.lineTo(rightPoint.x, rightPoint.y);
				canvas.drawPath(linePath, linePath.getPaint());
			}
			// Both anchors are placed at the handle so `hitTest` and dragging use its current
			// screen position.
			this.startPoint = toPoint(endIndex, endPrice);
			this.endPoint = toPoint(endIndex, endPrice);
		}

		/**
		 * Only the end anchor can be grabbed, and a hit always sets up an end drag.
		 */
		@Override
		public boolean hitTest(PointF touchPoint) {

			boolean hit = (touchPoint.x - endPoint.x) *
					(touchPoint.x - endPoint.x) +
					(touchPoint.y - endPoint.y) * (touchPoint.y - endPoint.y) <
					hitRadius;

			if (hit) {
				draggingStart = false;
				draggingEnd = true;
			}
			return hit;
		}

		@Override
		public void moveEnd(PointF point) {
			this.endPoint = point;
			this.dateAt(point);
			this.endPrice= priceAt(endPoint);
			this.endIndex = indexAt(endPoint);
			this.moveStart(endPoint); //hor line has fixed height
		}
	}

	public enum DrawMode {Trendline, HorizontalLine, FibonacciRetracement};

	/**
	 * Anchor pair drawn as grey line with white handle circles. `draw` recomputes both screen
	 * anchors from index and price first, so hit testing follows scrolling.
	 */
	private class FibonacciDrawing extends DrawingObject {
		private StrokePath linePath;
		StrokePath[] levelLines;
		float textSize;
		Paint textPaint;

		public FibonacciDrawing(int startIndex, float startPrice, int endIndex, float endPrice) {
			super(startIndex, startPrice, endIndex, endPrice);
			initPaints();
		}
		protected FibonacciDrawing(PointF point) {
			super(point);
			initPaints();
		}

		private void initPaints() {
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			linePath = new StrokePath(paint);

			 paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);

			levelLines = new StrokePath[]{
					new StrokePath(paint),
					new StrokePath(paint),
					new StrokePath(paint),
					new StrokePath(paint),
					new StrokePath(paint),
					new StrokePath(paint),
					new StrokePath(paint),
					new StrokePath(paint)
			};

			textPaint = new Paint();
			// Labels are sized at two thirds of the chart's text size; `textSize` here hides the
			// view's field of the same name.
			textSize = CandlestickChartView.this.textSize * 0.66f;
			textPaint.setTextSize(textSize);
			textPaint.setColor(Color.WHITE);
			setType(DrawMode.FibonacciRetracement);
		}

		@Override
		public void draw(Canvas canvas) {
			linePath.reset();
			for(StrokePath path : levelLines) {
				path.reset();
			}

			startPoint = toPoint(startIndex, startPrice);
			endPoint = toPoint(endIndex, endPrice);

			if (isOnChart(startPoint)) {
				canvas.drawCircle(startPoint.x, startPoint.y, 10, levelLines[0].getPaint());
			}
			if (isOnChart(endPoint)) {
				canvas.drawCircle(endPoint.x, endPoint.y, 10, levelLines[0].getPaint());
			}

			PointF leftPoint = new PointF(); //further off end.
			PointF rightPoint = new PointF(); //closer end. More likely to be on


			if (endIndex != startIndex) {
				// Price change per bar toward newer bars, like the trendline slope but built from
				// start minus end index. The price at index k is `endPrice + slope * (endIndex -
				// k)`.
				float slope = (endPrice - startPrice) / (startIndex - endIndex);

				// Starts at the end anchor and, when it is off the plot, walks from the bar just
				// older than the newest toward older bars until the line is on the plot or passes
				// the left plot edge.
				leftPoint.x = endPoint.x;
				leftPoint.y = endPoint.y;
				int i = 2;
				while (true) {
					if (isOnChart(leftPoint)) {
						break;
					}

					leftPoint.x = (float) (viewWidth - rightMargin - i * candleSpacing - (i - 0.5) * candleWidth);
					leftPoint.y = topMargin + (maxPrice - (endPrice + slope * (endIndex - (CandlestickChartView.this.startIndex + i - 1)))) / priceRange * plotHeight;
					i++;

					if (leftPoint.x < leftMargin) {
						break;
					}
				}

				// clip right point
				rightPoint.x = startPoint.x;
				// Starts at the start anchor and, when it is off the plot, walks from the
				// second-oldest visible bar toward newer ones. Here `i` grows only after the edge
				// check.
				rightPoint.y = topMargin + (maxPrice - (startPrice)) / priceRange * plotHeight;
				i = 2;
				while (true) {
					if (isOnChart(rightPoint)) {
						break;
					}

					rightPoint.x = (float) (leftMargin + (i - 0.5) * candleWidth + (i - 1) * candleSpacing);
					// Same line in the other form: `startPrice + slope * (startIndex - k)` with k
					// = view `startIndex + visibleBars - i`, which equals the `endPrice` form
					// above.
					rightPoint.y = topMargin + (maxPrice - (startPrice - (CandlestickChartView.this.startIndex + visibleBars - i - startIndex) * slope)) / priceRange * plotHeight;

					if (rightPoint.x > viewWidth - rightMargin) {
						break;
					}
					i++;
				}
			} else {
				//draw vertical line
				leftPoint.x = (float) (viewWidth - rightMargin - ((endIndex - CandlestickChartView.this.startIndex) + 1) * candleSpacing - (endIndex - CandlestickChartView.this.startIndex + 1 - 0.5) * candleWidth);
				// Same-index anchors give a vertical line through the plot's full height at that
				// bar.
				leftPoint.y = topMargin + (maxPrice - maxPrice) / priceRange * plotHeight;

				rightPoint.x = (float) (viewWidth - rightMargin - ((startIndex - CandlestickChartView.this.startIndex) + 1) * candleSpacing - (startIndex - CandlestickChartView.this.startIndex + 1 - 0.5) * candleWidth);
				rightPoint.y = topMargin + (maxPrice - minPrice) / priceRange * plotHeight;
			}




			linePath.moveTo(leftPoint.x, leftPoint.y);
			linePath.lineTo(rightPoint.x, rightPoint.y);
			canvas.drawPath(linePath, linePath.getPaint());
		}



		protected void setType(DrawMode type) {
			this.type = type;
		}
	}

	/**
	 * Display names returned by `getDrawablesList`.
	 */
	public String[] drawableNames = new String[] { "Trend Line", "Horizontal Line"};

	/**
	 * When true, `computeLayout` reserves the bottom band for the oscillator and `onDraw` draws
	 * it.
	 */
	private boolean showOscillator = false;

	/**
	 * Inflated from XML layout attributes; paints and lists are ready before the first draw, but
	 * candles, preferences and settings come from the setters.
	 */
	public CandlestickChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		// A software layer lets the `CLEAR` transfer mode used behind price labels erase pixels of
		// this view's layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		candles = new ArrayList<>();
		overlays = new ArrayList<OverlaySeries>();
		showYear = true;
		volumeFraction = 0.33f;

		axisPaint = new Paint();
		axisPaint.setColor(Color.WHITE);
		axisPaint.setStrokeWidth(1);

		candleUpFillPaint = new Paint();
		// Up and down candles each have a filled paint and an outline-only paint; colour comes
		// from the close versus the previous bar's close, and the body style from close versus
		// open.
		candleUpFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		candleUpFillPaint.setColor(Color.GREEN);
		candleUpFillPaint.setStrokeWidth(2);

		candleUpStrokePaint = new Paint();
		candleUpStrokePaint.setStyle(Paint.Style.STROKE);
		candleUpStrokePaint.setColor(Color.GREEN);
		candleUpStrokePaint.setStrokeWidth(2);

		candleUpLinePaint = new Paint();
		candleUpLinePaint.setColor(Color.GREEN);
		candleUpLinePaint.setStrokeWidth(2);

		candleDownFillPaint = new Paint();
		candleDownFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		candleDownFillPaint.setColor(Color.RED);
		candleDownFillPaint.setStrokeWidth(2);

		candleDownStrokePaint = new Paint();
		candleDownStrokePaint.setStyle(Paint.Style.STROKE);
		candleDownStrokePaint.setColor(Color.RED);
		candleDownStrokePaint.setStrokeWidth(2);

		candleDownLinePaint = new Paint();
		candleDownLinePaint.setColor(Color.RED);
		candleDownLinePaint.setStrokeWidth(2);

		volumeUpPaint = new Paint();
		volumeUpPaint.setColor(getResources().getColor(R.color.volume_green));

		volumeDownPaint = new Paint();
		volumeDownPaint.setColor(getResources().getColor(R.color.volume_red));

		lastTouchPoint = new PointF();


		// All price labels show exactly two decimals in the device's number format.
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);

		gridLinePaint = new Paint();
		gridLinePaint.setColor(Color.WHITE);

		dateTextPaint = new Paint();
		dateTextPaint.setColor(Color.WHITE);
		dateTextPaint.setTextAlign(Paint.Align.CENTER);

		axisTextPaint = new Paint();
		axisTextPaint.setColor(Color.WHITE);
		axisTextPaint.setTextAlign(Paint.Align.LEFT);

		priceLinePaint = new Paint();
		priceLinePaint.setColor(Color.CYAN);
		priceLinePaint.setStrokeWidth(3);

		priceLabelPaint = new Paint();
		priceLabelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		priceLabelPaint.setColor(Color.CYAN);
		priceLabelPaint.setTextAlign(Paint.Align.LEFT);
		priceLabelPaint.setStyle(Paint.Style.FILL);

		priceLabelBackgroundPaint = new Paint();
		priceLabelBackgroundPaint.setColor(Color.TRANSPARENT);
		priceLabelBackgroundPaint.setStyle(Paint.Style.FILL);
		// Erases the area under a label so the axis tick does not show through the text.
		priceLabelBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		rsiUpperPaint = new Paint();
		rsiUpperPaint.setColor(Color.RED);
		rsiMiddlePaint = new Paint();
		rsiMiddlePaint.setColor(Color.GRAY);
		rsiLowerPaint = new Paint();
		rsiLowerPaint.setColor(Color.CYAN);

		stochUpperPaint = new Paint();
		stochUpperPaint.setColor(Color.WHITE);
		stochLowerPaint = new Paint();
		stochLowerPaint.setColor(Color.WHITE);

		drawings = new ArrayList<DrawingObject>();
	}

	/**
	 * Needs `viewHeight` and `maxPrice` set first; every margin depends on them.
	 */
	private void computeLayout() {

		// Text size is a twentieth of the height, held between 20 and 40; a 600 px view gives 30.
		textSize = Math.max(20, Math.min(40, viewHeight / 20));


		Paint textPaint = new Paint();
		textPaint.setTextSize(textSize);
		// Width of one digit plus 20%, the unit for margins and label widths.
		charWidth = textPaint.measureText("0");
		charWidth = charWidth * 1.2f;

		// One more character per power of ten passed by the highest price. A `maxPrice` of 250
		// passes 10 and 100, giving 5 characters and a right margin of `5 * charWidth + 10`.
		int numChars = 3;
		if (maxPrice > 10) { //allow for decimal point
			numChars++;
		}
		if (maxPrice > 100) {
			numChars++;
		}
		if (maxPrice > 1000) {
			numChars++;
		}
		if (maxPrice > 10000) {
			numChars++;
		}
		if (maxPrice > 100000) {
			numChars++;
		}
		rightMargin = charWidth * numChars + 10;
		if (showOscillator) {

			// The oscillator band replaces the date label band; `drawOscillator` places its box
			// just below the date labels inside it.
			bottomMargin = (int) (viewHeight * volumeFraction);
			rightMargin = Math.max((charWidth * 4 + 10), rightMargin); //show one place after the decimal point
		} else {
			bottomMargin = textSize * 2;
		}
		// One character width on the left and top keeps candles off the view edges.
		leftMargin = charWidth * 1;
		topMargin = charWidth;
	}

	private float[] getMaxMinMaxVolPriceAndVerticalSpan() {
		// Float.MIN_VALUE is the smallest positive float, not the most negative one, so this start
		// only works for highs and volumes above zero. visibleBars must be at least 1 and
		// startIndex + visibleBars at most candles.size(), which drawChart sees to first.
		float maxPrice = Float.MIN_VALUE;
		float maxVolume = Float.MIN_VALUE;
		float minPrice = Float.MAX_VALUE;
		for (int i = startIndex + visibleBars - 1; i >= startIndex; i--) {
			Bar candle = candles.get(i);
			if (candle.high > maxPrice) {
				maxPrice = candle.high;
			}
			if (candle.volume > maxVolume) {
				maxVolume = candle.volume;
			}
			if (candle.low < minPrice) {
				minPrice = candle.low;
			}
		}
		return new float[] {maxPrice, minPrice, maxVolume, maxPrice - minPrice};
	}

	/**
	 * Keeps a touch inside the price plot so `indexAt` and `priceAt` stay within the window and
	 * price range.
	 */
	private void clampToBounds(PointF touchPoint) {
		touchPoint.x = Math.min(touchPoint.x, viewWidth - rightMargin);
		touchPoint.x = Math.max(touchPoint.x, leftMargin);

		touchPoint.y = Math.min(touchPoint.y, viewHeight - bottomMargin);
		touchPoint.y = Math.max(touchPoint.y, topMargin);
	}

	/**
	 * Expects exactly the five fields written by `serialize`; an unknown type name is skipped, and
	 * a non-numeric field throws `NumberFormatException` from the parse calls.
	 */
	private void parseDrawing(String s) {
		String[] s1 = s.split(",");
		if (s1.length < 5) {
			return; //malformed
		}
		int startIndex = Integer.parseInt(s1[1]);
		float startPrice = Float.parseFloat(s1[2]);
		int endIndex = Integer.parseInt(s1[3]);
		float endPrice = Float.parseFloat(s1[4]);

		// Indices past the current candle list are dropped, since they would point at bars that do
		// not exist.
		if (startIndex >= candles.size() || endIndex >= candles.size()) {
			return; //candles don't match with lines
		}
		if (s1[0].equals(DrawMode.Trendline.toString())) {
			drawings.add(new TrendlineDrawing(startIndex, startPrice, endIndex, endPrice));
		} else if (s1[0].equals(DrawMode.HorizontalLine.toString())) {
			drawings.add(new HorizontalLineDrawing(startIndex, startPrice, endIndex, endPrice));
		} else if (s1[0].equals(DrawMode.FibonacciRetracement.toString())) {
			drawings.add(new FibonacciDrawing(startIndex, startPrice, endIndex, endPrice));
		}
	}

	/**
	 * Draws the date axis along the bottom of the plot and the price axis at its right edge.
	 */
	private void drawFrame(Canvas canvas) {
		canvas.drawLine(leftMargin, viewHeight - bottomMargin, viewWidth
				- rightMargin, viewHeight - bottomMargin, axisPaint);
		canvas.drawLine(viewWidth - rightMargin, topMargin, viewWidth
				- rightMargin, viewHeight - bottomMargin, axisPaint);
	}

	/**
	 * `leftTop` is the y of the higher of open and close, so it is above `lefBottom`. Equal values
	 * mean open equals close, so a line replaces the body.
	 */
	private void drawCandle(Canvas canvas, float leftX, float leftTop, float rightX, float lefBottom, Paint fillPaint, float wickUpstemTop,
							float wickDownstemTop, Paint paint) {

		// Draw the body (a line for a doji)
		if (leftTop == lefBottom) { // Doji
			canvas.drawLine(leftX, leftTop, rightX, lefBottom, paint);
		} else {
			canvas.drawRect(leftX, leftTop, rightX, lefBottom, fillPaint);
		}

		// The upstem
		float centerX = (leftX + rightX) / 2;
		canvas.drawLine(centerX, wickUpstemTop, centerX, leftTop, paint);

		// The downstem
		canvas.drawLine(centerX, wickDownstemTop, centerX, lefBottom, paint);
	}

	private boolean showYear;

	/**
	 * Also sets `plotWidth`, `plotHeight`, `candleWidth` and `candleSpacing`, which the later
	 * drawing steps and `toPoint` read.
	 */
	private void drawCandles(Canvas canvas) {

		// Visible bars are capped at one per 3 px of width, which keeps candleWidth from shrinking
		// below about 2 px. drawChart has already capped them at the bars left from startIndex.
		maxVisibleBars = viewWidth / 3;
		visibleBars = Math.min(visibleBars, maxVisibleBars);

		plotWidth = viewWidth - rightMargin - leftMargin; // view -
		// (axes)
		plotHeight = viewHeight - bottomMargin - topMargin; // view -
		// (axes + date)

		candleWidth = plotWidth / (visibleBars * 1.5f);
		candleSpacing = 0.5f * candleWidth;

		cursorX = leftMargin;
		cursorTop = topMargin; // just the draw top of the candle

		// Volume uses the lowest 20% of the price plot, starting at 80% down.
		volumeBaseY = topMargin + plotHeight * 0.8f;

		Bar lastCandle;
		// The previous-close comparison for the oldest visible bar needs the bar just older than
		// the window, which is the next higher index when it exists.
		if (visibleBars + startIndex <= candles.size() - 1) {
			lastCandle = candles.get(visibleBars + startIndex);
		} else {
			lastCandle = candles.get(visibleBars + startIndex - 1);
			// When no older bar exists, the oldest bar is compared with a copy of itself whose
			// close is its high. The shared Bar object is left as it is.
			lastCandle = new Bar(lastCandle.date, lastCandle.open, lastCandle.high, lastCandle.low, lastCandle.high, lastCandle.volume);
		}

		// Walks from the oldest visible bar to the newest while `cursorX` moves right, so
		// `lastCandle` is always the bar just before.
		for (int i = visibleBars + startIndex - 1; i >= startIndex; i--) {
			Bar candle = candles.get(i);

			// Draw the volume bar for this candle

			float volumeTopLeftY = volumeBaseY + ((maxVolume - candle.volume) / maxVolume) * 0.2f * plotHeight;
			// A bar with max volume reaches `volumeBaseY`. With `plotHeight` 500, `maxVolume` 1000
			// and volume 250, the top sits 75 px below the base, leaving a 25 px bar.
			float volumeBottomLeftY = viewHeight - bottomMargin;
			boolean candleClosedUp = candle.close >= lastCandle.close;
			if (showVolume) {
				canvas.drawRect(cursorX, volumeTopLeftY, cursorX + candleWidth, volumeBottomLeftY, candleClosedUp ? volumeUpPaint : volumeDownPaint);
			}
			// Draw the candle for this volume
			float leftX = cursorX;
			float leftTop = cursorTop + ((maxPrice - Math.max(candle.open, candle.close)) / priceRange) * plotHeight;
			float lefBottom = cursorTop + ((maxPrice - Math.min(candle.open, candle.close)) / priceRange) * plotHeight;
			float wickUpstemTop = cursorTop + ((maxPrice - candle.high) / priceRange) * plotHeight;
			float wickDownstemTop = cursorTop + ((maxPrice - candle.low) / priceRange) * plotHeight;

			float rightX;
			rightX = leftX + candleWidth;

			Paint fillPaint;
			Paint paint;
			// Colour follows the change from the previous close; hollow (stroke) bodies mark close
			// at or above open, filled ones close below open.
			if (candle.close >= lastCandle.close) { // Bullish (G)
				fillPaint = candle.close >= candle.open ? candleUpStrokePaint : candleUpFillPaint;
				paint = candleUpLinePaint;
			} else { // Bearish (R)
				fillPaint = candle.close >= candle.open ? candleDownStrokePaint : candleDownFillPaint;
				paint = candleDownLinePaint;
			}
			drawCandle(canvas, leftX, leftTop, rightX, lefBottom, fillPaint, wickUpstemTop, wickDownstemTop, paint);

			// Advances one candle plus one gap, 6 px in the 100-bar example.
			cursorX += candleWidth + candleSpacing;
			lastCandle = candle;
		}
	}

	/**
	 * Each drawing also refreshes its screen anchors while drawing, so this must follow
	 * `drawCandles`, which sets the geometry.
	 */
	private void drawDrawings(Canvas canvas) {
		for (DrawingObject drawing : drawings) {
			drawing.draw(canvas);
		}
	}

	/**
	 * Date labels go every fifth bar from the newest leftwards, thinned when crowded; price labels
	 * go from the lowest round value upward, and a highlighted label marks the newest visible
	 * close.
	 */
	private void drawAxes(Canvas canvas) {

		// Date axis
		dateTextPaint.setTextSize(textSize);
		float xOrigin = viewHeight - bottomMargin;
		// Centre of the newest visible bar, matching `toPoint(startIndex, ...)`.
		float cursorX = (float) (plotWidth + leftMargin - (candleSpacing + 0.5 * candleWidth));
		// Year of the newest visible bar minus year of the oldest.
		int yearsShown = candles.get(startIndex).date.get(Calendar.YEAR) - candles.get(visibleBars + startIndex - 1).date.get(Calendar.YEAR);
		// Years are added only when the window spans more than about 365 days and `showYear` is
		// on. The day-of-year arithmetic treats every year as 365 days.
		boolean showYearLabels = yearsShown >= 1 && candles.get(startIndex).date.get(Calendar.DAY_OF_YEAR) + 365 * yearsShown - candles.get(visibleBars + startIndex - 1).date.get(Calendar.DAY_OF_YEAR) > 365 && showYear;
		// Label width in characters: `M/D` needs about 5, `M/D/YY` about 8.
		int numDaysLayoutRequires = showYearLabels ? 8 : 5;
		float layoutSpanPerDateLabel = numDaysLayoutRequires * charWidth;
		// Total width the labels would need with one every 5 bars. `mult` grows until that width
		// divided by `mult` fits in 80% of the plot. For 200 bars, 90 px labels and a 900 px plot,
		// 3600 px needs `mult` 5, so every fifth tick gets a label.
		float layoutSpace = (float) (layoutSpanPerDateLabel * Math.floor(visibleBars / 5f)) / 1;
		int mult = 1;
		while (layoutSpace / plotWidth > 0.8f) {
			mult++;
			layoutSpace = (float) (layoutSpanPerDateLabel * Math.floor(visibleBars / 5f)) / mult;
		}

		// Bars from `startIndex` that the current tick sits at; it grows by 5 with each tick.
		int barIndex = 0;
		for (int i = 0; cursorX > leftMargin; i++) {
			canvas.drawLine(cursorX, xOrigin - 10, cursorX, xOrigin + 10, gridLinePaint);
			if (i % mult == 0) {
				GregorianCalendar candleDate = candles.get(barIndex + startIndex).date;
				// `Calendar.MONTH` counts from 0, so 1 is added for display.
				int month = candleDate.get(Calendar.MONTH) + 1;
				String monthDayDate = month + "/" + candleDate.get(Calendar.DAY_OF_MONTH);
				if (showYearLabels) {
					int year = candleDate.get(Calendar.YEAR);
					// Two-digit year padded with a zero, so 2005 shows as `05`.
					year = year % 100;
					monthDayDate = monthDayDate
							+ (year < 10 ? "/0" : "/")
							+ year; // two-digit year
				}
				canvas.drawText(monthDayDate, cursorX, xOrigin + 10 + textSize, dateTextPaint);
			}
			// Moves left by five bar widths, matching the 5-bar step of `barIndex`.
			cursorX -= (candleSpacing + candleWidth) * 5.f;
			barIndex += 5;
		}

		// Value axis
		axisTextPaint.setTextSize(textSize);
		float valueAxisX = viewWidth - rightMargin;
		float topOfLastLabel = Float.MAX_VALUE;
		// Close of the newest visible bar, shown as the highlighted label.
		float closingPrice = candles.get(startIndex).close;

		// Candle stick chart
		float step;
		// Labels start at the first whole number at or above the lowest low.
		float startingValue = (float) Math.ceil(minPrice);
		float maxLabelValue = maxPrice;
		float approxLabelWidth = textSize;
		// Whole-number step sized so labels are at least about 1.3 text heights apart. A range of
		// 50, a 500 px plot and text size 25 give 500/25*1.3 = 26, and floor(50/26) + 1 = 2.
		float halflabelGap = (float) (Math.floor(
				priceRange / (plotHeight / approxLabelWidth * 1.3)) + 1);
		step = halflabelGap;

		// Narrow ranges switch to fractional steps; the checks run from widest to narrowest, so
		// the last one that matches sets the step.
		if (priceRange < 5) {
			step = 0.5f;
		}
		if (priceRange < 2.5) {
			step = 0.25f;
		}
		if (priceRange < 1) {
			step = 0.1f;
		}
		if (priceRange < 0.5f) {
			step = 0.05f;
		}
		if (priceRange < 0.2) {
			step = 0.01f;
		}
		// For a fractional step, walks down from the whole-number start until below `minPrice`,
		// then back up one step. With `minPrice` 10.3 and step 0.25: 11, 10.75, 10.5, 10.25, then
		// back to 10.5.
		if (step < 1) {
			while (startingValue >= minPrice) {
				startingValue -= step;
			}
			startingValue += step;
		}

		// Every step gets a tick, but its text only when it sits at least 1.5 text heights above
		// the last label drawn; y shrinks as values grow.
		for (float i = startingValue; i <= maxLabelValue; i = i + step) {
			float tickHeight = topMargin + (plotHeight * (maxPrice - i)) / priceRange;
			canvas.drawLine(valueAxisX - 10, tickHeight, valueAxisX + 10, tickHeight, gridLinePaint);
			if (tickHeight + textSize * 1.5 < topOfLastLabel) {
				canvas.drawText(
						numberFormat.format(i) + "",
						valueAxisX + 10,
						tickHeight + textSize / 2,
						axisTextPaint);
				topOfLastLabel = tickHeight;
			}
		}

		//priceLabelPaint
		priceLabelPaint.setTextSize(textSize);
		// The cyan tick is drawn, then its label area is erased, then the text is drawn on top.
		String lastClosePriceString = numberFormat.format(closingPrice); //string of last close price
		float lastCloseY = topMargin + plotHeight * (maxPrice - candles.get(startIndex).close) / priceRange;
		canvas.drawLine(valueAxisX - 10, lastCloseY, valueAxisX + 10, lastCloseY, priceLinePaint); //price line

		canvas.drawRect(valueAxisX + 10, lastCloseY - textSize / 2,
				valueAxisX + 10 + priceLabelPaint.measureText(lastClosePriceString), lastCloseY + textSize / 2 + 4, priceLabelBackgroundPaint); //blackout rect
		canvas.drawText(lastClosePriceString, valueAxisX + 10, lastCloseY + textSize / 2, priceLabelPaint);
	}

	/**
	 * Uses the candle geometry set during `drawChart`, so it must run after it. Each oscillator
	 * shares the candle x positions, so series points line up with bars.
	 */
	private void drawOscillator(Canvas canvas) {
		// Runs on each draw while the oscillator is shown and no data is set, so the message
		// reappears with each redraw.
		if (oscillator == null) {
			Toast.makeText(getContext(), "Price history not long enough for oscillator", Toast.LENGTH_SHORT).show();
			return;
		}
		float leftX = leftMargin;
		float rightX = viewWidth - rightMargin;
		// The box starts two text heights below the price plot, under the date labels, and ends
		// one text height above the view bottom.
		float topY = topMargin + plotHeight + 2 * textSize;
		float bottomY = viewHeight - textSize;
		float height = bottomY - topY;

		float tickWidth = 10;

		axisTextPaint.setTextSize(textSize);
		priceLabelPaint.setTextSize(textSize);

		canvas.drawLine(rightX, topY, rightX, bottomY, axisPaint);
		canvas.drawLine(rightX, topY, leftX, topY, axisPaint);
		canvas.drawLine(rightX, bottomY, leftX, bottomY, axisPaint);


		StrokePath rsiPathA;
		StrokePath stochPathA;
		StrokePath stochPathB;


		// MACD layout: series 0, 1 and 2 are drawn as the MACD line, signal line and histogram,
		// scaled together between their min and max in the window.
		if (oscillator.name.equals("MACD")) {
			if (startIndex >= oscillator.values[0].length) { //handles moving right
				return;
			}
			//compute our max macd, signal, and hist values
			float maxMACD = -Float.MAX_VALUE;
			float minMACD = Float.MAX_VALUE;
			for (int j = 0; j <= oscillator.values.length - 1; j++) {
				// Series shorter than the window are scanned only up to their last value.
				int count = Math.min(visibleBars, oscillator.values[j].length - startIndex);
				for (int i = startIndex; i <= startIndex + count - 1; i++) {
					if (oscillator.values[j][i] >= maxMACD) {
						maxMACD = oscillator.values[j][i];
					}
					if (oscillator.values[j][i] <= minMACD) {
						minMACD = oscillator.values[j][i];
					}
				}
			}

			float wRange = maxMACD - minMACD;
			// Draw zeroline if necesary
			if (maxMACD >= 0 && 0 >= minMACD) { //price cross zero somewhere on axis
				// Zero is `maxMACD` units below the top on a scale of `wRange` units; with max 2
				// and min -1 it sits a third of the way down.
				float zeroLineY = topY + maxMACD / wRange * height;
				canvas.drawLine(rightX, zeroLineY, leftX, zeroLineY, axisPaint);
			}

			canvas.drawLine(rightX - tickWidth, topY, rightX + tickWidth, topY, gridLinePaint); //top tick
			canvas.drawText("" + numberFormat.format(maxMACD), rightX + tickWidth, topY + textSize / 2, axisTextPaint); //top label

			canvas.drawLine(rightX - tickWidth, bottomY, rightX + tickWidth, bottomY, gridLinePaint); //bottom tick
			canvas.drawText("" + numberFormat.format(minMACD), rightX + tickWidth, bottomY + textSize / 2, axisTextPaint); //bottom label

			//draw order here matters as does paint order
			Paint paint;
			// Current value label at the newest visible bar, with the same erase-then-draw label
			// style as the price axis.
			String labelString = numberFormat.format(oscillator.values[0][startIndex]); //MACD

			// Draw the current MACD label
			canvas.drawLine(rightX - tickWidth, ((maxMACD - oscillator.values[0][startIndex]) / wRange * height) +
					topY, rightX + tickWidth, topY + ((maxMACD - oscillator.values[0][startIndex]) / wRange * height), gridLinePaint); //show MACD line on scale
			canvas.drawRect(rightX + tickWidth, ((maxMACD - oscillator.values[0][startIndex]) / wRange * height) +
							topY - textSize / 2, rightX + tickWidth + priceLabelPaint.measureText(labelString),
					((maxMACD - oscillator.values[0][startIndex]) / wRange * height) +
							topY + textSize / 2, priceLabelBackgroundPaint);
			canvas.drawText(labelString, rightX + tickWidth, ((maxMACD - oscillator.values[0][startIndex]) / wRange * height) +
					topY + textSize / 2, priceLabelPaint);

			StrokePath macdPath = new StrokePath(oscillator.paints[0]);
			StrokePath signalPath = new StrokePath(oscillator.paints[1]);
			// Highest bar index that has a histogram value within the window, plus one; the series
			// starts at index `maxIndex - 1`.
			int maxIndex = Math.min(visibleBars + startIndex, oscillator.values[2].length);

			float currentRight = leftX;
			// Goes from oldest to newest so x grows left to right like the candles; bars with no
			// value still advance the cursor to keep alignment.
			for (int j = startIndex + visibleBars - 1; j >= startIndex; j--) { //draw in reverse
				if (j <= oscillator.values[2].length - 1) {
					float histRightX = currentRight + candleWidth;
					float yTop = topY + ((maxMACD - oscillator.values[2][j]) / wRange) * height;
					float yBottom = topY + (maxMACD / wRange) * height;
					// Histogram bars run from the value to the zero line; the ends are swapped
					// when the value is below zero so the rectangle's top is above its bottom.
					if (yTop > yBottom) {
						float temp = yTop;
						yTop = yBottom;
						yBottom = temp;
						paint = oscillator.paints[2];
					} else {
						paint = oscillator.paints[2];
					}
					canvas.drawRect(currentRight, yTop, histRightX, yBottom, paint);

					if (j == maxIndex - 1) { //move to first point in series (last in the
						// plotting loop)
						macdPath.moveTo(currentRight + candleWidth / 2, topY + ((maxMACD - oscillator.values[0][j]) / wRange) * height);
						signalPath.moveTo(currentRight + candleWidth / 2, topY + ((maxMACD - oscillator.values[1][j]) / wRange) * height);
					} else {
						macdPath.lineTo(currentRight + candleWidth / 2, topY + ((maxMACD - oscillator.values[0][j]) / wRange) * height);
						signalPath.lineTo(currentRight + candleWidth / 2, topY + ((maxMACD - oscillator.values[1][j]) / wRange) * height);
					}
				}
				// Move our cursor for next candle stick
				currentRight += candleWidth + candleSpacing;
			}


			// Draw the paths on top of the histogram
			canvas.drawPath(macdPath, macdPath.getPaint());
			canvas.drawPath(signalPath, signalPath.getPaint());
		} // end MACD plotting


		// RSI plotting
		if (oscillator.name.equals("Wilder's RSI")) {
			if (startIndex >= oscillator.values[0].length) {
				// handles moving right
				return;
			}

			// y = topY + (100 - value) / 100 * height; a value of 70 in a 200 px box sits 60 px
			// below the top.
			int max = 100;
			int min = 0;

			// draw our 30, 50, 70 horizontal lines
			float hightLine = topY + (max - 70.0f) / (float) (max - min) * height;
			canvas.drawLine(rightX, hightLine, leftX, hightLine, rsiUpperPaint);
			float middleLine = topY + 50.0f / (float) (max - min) * height;
			canvas.drawLine(rightX, middleLine, leftX, middleLine, rsiMiddlePaint);
			float lowLine = topY + (max - 30.0f) / (float) (max - min) * height;
			canvas.drawLine(rightX, lowLine, leftX, lowLine, rsiLowerPaint);

			// Draw the RSI axis
			canvas.drawLine(rightX - tickWidth, topY, rightX + tickWidth, topY, gridLinePaint);
			canvas.drawText("" + (max), rightX + tickWidth, topY + textSize / 2, axisTextPaint);

			canvas.drawLine(rightX - tickWidth, bottomY, rightX + tickWidth, bottomY, gridLinePaint);
			canvas.drawText("" + (min), rightX + tickWidth, bottomY + textSize / 2, axisTextPaint);

			String labelString = numberFormat.format(oscillator.values[0][startIndex]); //RSI

			// Draw the RSI label
			canvas.drawLine(rightX - tickWidth, ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
					topY, rightX + tickWidth, topY + ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height), gridLinePaint); //show RSI line on scale
			canvas.drawRect(rightX + tickWidth, ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
							topY - textSize / 2, rightX + tickWidth + priceLabelPaint.measureText(labelString),
					((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
							topY + textSize / 2, priceLabelBackgroundPaint);
			canvas.drawText(labelString, rightX + tickWidth, ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
					topY + textSize / 2, priceLabelPaint);

			Paint paint1 = oscillator.paints[0];


			rsiPathA = new StrokePath(paint1);
			// Highest index of the series within the window, plus one; the path starts at index
			// `maxIndex - 1`.
			int maxIndex = Math.min(visibleBars + startIndex, oscillator.values[0].length);

			float currentRight = leftX;
			for (int i = startIndex + visibleBars - 1; i >= startIndex; i--) { //draw in reverse
				if (i <= oscillator.values[0].length - 1) {
					if (i == maxIndex - 1) { //move to first point in series (last in the
						// plotting loop)
						rsiPathA.moveTo(currentRight + candleWidth / 2, topY + ((max - oscillator.values[0][i]) / (float) (max - min)) * height);
					} else {
						rsiPathA.lineTo(currentRight + candleWidth / 2, topY + ((max - oscillator.values[0][i]) / (float) (max - min)) * height);
					}
				}
				// Move our cursor for next candle stick
				currentRight += candleWidth + candleSpacing;
			}


			// Draw the RSI path
			canvas.drawPath(rsiPathA, rsiPathA.getPaint());
		} // end RSI

		//stochastics
		if (oscillator.name.equals("Stochastics")) {
			if (startIndex >= oscillator.values[0].length) { //handles moving right
				return;
			}
			int max = 100;
			int min = 0;
			// draw our 20 and 80 horizontal lines
			float top = topY + 80.0f / (float) (max - min) * height;
			// The guide lines sit 80% and 20% down the box, which on this scale are the 20 and 80
			// levels; both use white paints.
			canvas.drawLine(rightX, top, leftX, top, stochUpperPaint);
			float bottom = topY + 20.0f / (float) (max - min) * height;
			canvas.drawLine(rightX, bottom, leftX, bottom, stochLowerPaint);

			// Draw the axis
			canvas.drawLine(rightX - tickWidth, topY, rightX + tickWidth, topY, gridLinePaint);
			canvas.drawText("" + (max), rightX + tickWidth, topY + textSize / 2, axisTextPaint);

			canvas.drawLine(rightX - tickWidth, bottomY, rightX + tickWidth, bottomY, gridLinePaint);
			canvas.drawText("" + (min), rightX + tickWidth, bottomY + textSize / 2, axisTextPaint);

			// The highlighted label shows %K at the newest visible bar.
			String labelString = numberFormat.format(oscillator.values[0][startIndex]); //%K

			// Draw the current %K label
			canvas.drawLine(rightX - tickWidth, ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
					topY, rightX + tickWidth, topY + ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height), gridLinePaint); //show %K line on scale
			canvas.drawRect(rightX + tickWidth, ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
							topY - textSize / 2, rightX + tickWidth + priceLabelPaint.measureText(labelString),
					((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
							topY + textSize / 2, priceLabelBackgroundPaint);
			canvas.drawText(labelString, rightX + tickWidth, ((max - oscillator.values[0][startIndex]) / (float) (max - min) * height) +
					topY + textSize / 2, priceLabelPaint);

			//  %K
			stochPathA = new StrokePath(oscillator.paints[0]);

			int maxIndex = Math.min(visibleBars + startIndex, oscillator.values[0].length);

			float currentRight = leftX;
			for (int i = startIndex + visibleBars - 1; i >= startIndex; i--) { //draw in reverse
				if (i <= oscillator.values[0].length - 1) {
					if (i == maxIndex - 1) { //move to first point in series (last in the
						// plotting loop)
						stochPathA.moveTo(currentRight + candleWidth / 2, topY + ((max - oscillator.values[0][i]) / (float) (max - min)) * height);
					} else {
						stochPathA.lineTo(currentRight + candleWidth / 2, topY + ((max - oscillator.values[0][i]) / (float) (max - min)) * height);
					}
				}
				// Move our cursor for next candle stick
				currentRight += candleWidth + candleSpacing;
			}

			// Draw the %K path
			canvas.drawPath(stochPathA, stochPathA.getPaint());

			// %D
			stochPathB = new StrokePath(oscillator.paints[1]);
			// %D may be shorter than %K, so its own length bounds its start point.
			maxIndex = Math.min(visibleBars + startIndex, oscillator.values[1].length);

			currentRight = leftX;
			for (int i = startIndex + visibleBars - 1; i >= startIndex; i--) { //draw in reverse
				if (i <= oscillator.values[1].length - 1) {
					if (i == maxIndex - 1) { //move to first point in series (last in the
						// plotting loop)
						stochPathB.moveTo(currentRight + candleWidth / 2, topY + ((max - oscillator.values[1][i]) / (float) (max - min)) * height);
					} else {
						stochPathB.lineTo(currentRight + candleWidth / 2, topY + ((max - oscillator.values[1][i]) / (float) (max - min)) * height);
					}
				}
				// Move our cursor for next candle stick
				currentRight += candleWidth + candleSpacing;
			}
			// Draw the %D path
			canvas.drawPath(stochPathB, stochPathB.getPaint());
		}
	}

	/**
	 * Each overlay is drawn from the newest visible bar leftward, one point per bar, in the same x
	 * positions as the candles; names are then listed as a colour-coded legend at the top left.
	 */
	private void drawOverlays(Canvas canvas) {
		if ((overlays == null) || (overlays.size() == 0)) {
			return;
		}


		ArrayList<StrokePath> paths = new ArrayList<>();
		for (OverlaySeries overlay : overlays) {
			float[] values = overlay.getValues();
			// Series with no value at the newest visible bar are skipped entirely.
			if ((values == null) || (values.length <= 0) ||
					(startIndex > values.length - 1)) {
				continue;
			}

			StrokePath path = new StrokePath(overlay.getPaint());
			float cx = (float) (plotWidth + leftMargin - (candleSpacing + 0.5 * candleWidth));

			//  plot initial
			path.moveTo(
					cx,
					topMargin + (maxPrice - values[startIndex]) / priceRange * plotHeight);
			cx -= candleWidth + candleSpacing;

			// Stops at the left plot edge or the end of the series, whichever comes first.
			for (int i = startIndex + 1; (cx > leftMargin) &&
					(i <= values.length - 1);
				 i++, cx -= candleWidth + candleSpacing) {
				float y = topMargin + (maxPrice - values[i]) / priceRange * plotHeight;

				// Points below the plot bottom are left out, and the path joins the neighbouring
				// kept points.
				if (y <= viewHeight - bottomMargin) { //skip points below the chart
					path.lineTo(cx, y);
				}
			}
			paths.add(path);
		}

		for (StrokePath path : paths) {
			canvas.drawPath(path, path.getPaint());
		}

		// Legend rows are one text height apart; only non-empty names take a row.
		int i = 1;
		for (OverlaySeries overlay : overlays) {
			Paint paint = new Paint();
			paint.setColor(overlay.getPaint().getColor());
			paint.setTextSize(textSize);
			// Concatenating with an empty string turns a null name into the text `null`.
			String s = "" + overlay.getName();
			if (!s.equals("")) {
				canvas.drawText(s, leftMargin, topMargin + overlayLegendOffset + i * textSize, paint);
				i++;
			}
		}
	}

	private void drawChart(Canvas canvas) {
		// Price extremes must be set before computeLayout, which sizes the right margin from
		// maxPrice. Candles must be drawn before axes and drawings, because they set plotWidth,
		// candleWidth and spacing, which those use.
		// A scroll toward older bars can leave fewer bars than visibleBars from startIndex, so the
		// count is trimmed before anything reads the window.
		visibleBars = Math.min(visibleBars, candles.size() - startIndex);
		// Statistics are taken for the window before `drawCandles` may cap `visibleBars` at one
		// bar per 3 px.
		float[] stats = getMaxMinMaxVolPriceAndVerticalSpan();
		statistics = stats;
		maxPrice = stats[0];
		minPrice = stats[1];
		maxVolume = stats[2];
		priceRange = stats[3];

		computeLayout();

		drawFrame(canvas);
		drawCandles(canvas);
		drawAxes(canvas);
		drawOverlays(canvas);
		drawDrawings(canvas);
	}

	//---PUBLIC METHODS---

	public void loadDrawings() {
		// Needs `setPreferences` first. Records are appended to the current list, so loading twice
		// adds each drawing twice.
		String drawingSerials = preferences.getString("drawable strings", "");
		//fill our drawings object list (malformatted saves are ignored)
		for (String s : drawingSerials.split("/")) {
			if (!s.equals("")) {
				parseDrawing(s);
			}
		}

		invalidate();
	}

	/**
	 * Also overwrites the saved records with an empty string; there is no redraw here, unlike
	 * `resetDrawings`.
	 */
	public void clearDrawings() {
		drawings.clear();
		saveDrawings();
	}

	/**
	 * Persists current drawings, for example after a drawing gesture ends; touch handling itself
	 * never saves.
	 */
	public void commitDrawings() {
		saveDrawings();
	}

	/**
	 * Writes every drawing as one slash-terminated record, for example
	 * `Trendline,3,101.5,7,98.25/HorizontalLine,2,99.0,2,99.0/`, with `commit()` writing it
	 * synchronously.
	 */
	public void saveDrawings() {
		String drawingsAsStrings = "";
		for (DrawingObject drawing : drawings) {
			drawingsAsStrings += drawing.serialize() + "/";
		}
		// we have saved drawString. Now we can save this to preferences.
		preferences.edit().putString("drawable strings", drawingsAsStrings).commit();
	}

	public void setOscillatorVisible(boolean visible) {
		this.showOscillator = visible;
		invalidate();
	}

	/**
	 * Returns the array itself, not a copy, so changes by the caller show up here.
	 */
	public String[] getDrawablesList() {
		return drawableNames;
	}

	/**
	 * The newest bar in view, not the last bar of the list.
	 */
	public Bar getLastCandle() {
		if (candles == null) {
			return null;
		}
		return candles.get(startIndex);
	}

	/**
	 * Close of the newest visible bar, or 0 when there are no candles.
	 */
	public float getLastClose() {
		if (candles.size() == 0) {
			return 0;
		}
		return candles.get(startIndex).close;
	}

	/**
	 * Bars newer than the window: index 0 is newest, so `startIndex` counts them.
	 */
	public int getRemainingCandleCount() { // Remaining means ahead of us
		return startIndex;
	}

	/**
	 * Toggles the volume bars under the candles; `setShowVolume` does not redraw, so a change
	 * shows at the next draw.
	 */
	private boolean showVolume = true;

	/**
	 * Reads the size from the canvas on each draw, so layout follows resizing. The canvas is kept
	 * for `clearChart`.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		viewWidth = canvas.getWidth();
		viewHeight = this.canvas.getHeight();
		if (candles.size() > 0) {
			drawChart(canvas);
			if (showOscillator) {
				drawOscillator(canvas);
			}
		}
	}

	/**
	 * Without draw mode, a horizontal swipe zooms and a touch near a drawing's handle drags it. In
	 * draw mode, touch-down creates a drawing and later moves stretch its end.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no candles there is nothing to map touches to, so the event is declined.
		if (candles == null || candles.size() == 0) {
			return false;
		}
		PointF touchPoint = new PointF(event.getX(), event.getY());
		if (!drawMode) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastTouchPoint = touchPoint;
					// Each drawing under the finger sets its own drag flags, and the last one hit
					// in the list becomes the one dragged.
					for(DrawingObject drawing : drawings) {
						if(drawing.hitTest(touchPoint)) {
							draggingDrawing = true;
							activeDrawing = drawing;
						}
					}
					return true;
				// Clears drag flags on every drawing, since several may have been armed by the
				// same touch-down.
				case MotionEvent.ACTION_UP:
					if(draggingDrawing) {
						draggingDrawing = false;
						for(DrawingObject drawing : drawings) {
							drawing.stopDrag();
						}
					}
					lastTouchPoint = touchPoint;
					return true;
				case MotionEvent.ACTION_MOVE:
					if(draggingDrawing) {
						clampToBounds(touchPoint);
						activeDrawing.drag(touchPoint);
					} else if (touchPoint.x > lastTouchPoint.x + 5) { //increment x percent
						lastTouchPoint = touchPoint;
						long newSpan = Math.round(visibleBars * 1.07);
						long maxSpan = candles.size() - startIndex;
						visibleBars = (int) Math.min(maxSpan, Math.max(newSpan, visibleBars + 1));
					} else if (touchPoint.x < lastTouchPoint.x - 5) {
						lastTouchPoint = touchPoint;
						long newSpan = Math.round(visibleBars * 0.95);
						visibleBars = (int) Math.max(1L, Math.min(newSpan, visibleBars - 1));
					}
					break;
				default:
					return true;
			}
		} else { //drawing mode
			// Anchors are kept inside the plot so their index and price map to real bars and the
			// visible range.
			clampToBounds(touchPoint);
			// Used as the position of the drawing to stretch; after an add it is incremented to
			// point at the new one.
			int lastIndex = drawings.size();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch-down adds one new drawing; execution then continues below, where its
					// end is set to the same point, so it starts with both anchors together.
					switch(pendingDrawMode) {
						case Trendline: {
							drawings.add(new TrendlineDrawing(touchPoint));
							lastIndex++; //wasn't size before adding
							break;
						}
						case HorizontalLine: {
							drawings.add(new HorizontalLineDrawing(touchPoint));
							lastIndex++; //wasn't size before adding
							break;
						}
						case FibonacciRetracement: {
							drawings.add(new FibonacciDrawing(touchPoint));
							lastIndex++; //wasn't size before adding
							break;
						}
					}
					break;
				// A move changes nothing here and falls through to stretching the end of the
				// newest drawing.
				case MotionEvent.ACTION_MOVE:
					break;
				// Lifting the finger ends draw mode after a single drawing; a new `setDrawMode`
				// call is needed for another.
				case MotionEvent.ACTION_UP:
					drawMode = false;
					return true;
				default:
					return true;
			}
			if(lastIndex > 0) {
				drawings.get(lastIndex - 1).moveEnd(touchPoint);
			}
		}
		invalidate();
		return true;
	}

	/**
	 * Positive pixels move toward newer bars. From `startIndex` 10, `scrollBy(3)` gives 7; on a
	 * 12-bar list, `scrollBy(-5)` stops at 11.
	 */
	public void scrollBy(int scrollPixels) {
		// startIndex is never negative; scrolling toward the newest bar stops at 0, and scrolling
		// toward older bars stops at the oldest one.
		startIndex = Math.max(0, Math.min(candles.size() - 1, startIndex - scrollPixels));
		invalidate();
	}

	/**
	 * Overlays, drawings and the oscillator refer to positions in the old bars, so they are
	 * dropped; callers add them again for the new data.
	 */
	public void setCandles(ArrayList<Bar> candles) {
		// Empties the list object previously held before the new one is stored.
		this.candles.clear();
		overlays.clear();
		drawings.clear();
		oscillator = null;

		// The passed list is stored by reference, so later changes to it by the caller change the
		// chart.
		this.candles = candles;
		visibleBars = Math.min(candles.size(),
				visibleBars);
		invalidate();
	}

	/**
	 * Positions the window before replacing the data. With 50 bars, index 45 and 10 visible bars,
	 * `startIndex` is 45 and `visibleBars` shrinks by 5 so the window ends at the oldest bar.
	 */
	public void setCandlesAt(ArrayList<Bar> candles, int index) {
		startIndex = Math.min(candles.size() - 1, index); // Keep valid
		// Trims the bar count so the window does not run past the oldest bar of the new list.
		if (startIndex + visibleBars > candles.size()) {
			visibleBars -= (startIndex + visibleBars - candles.size());
		}
		this.setCandles(candles);
	}

	/**
	 * The index is limited to the last bar of the list; the window is trimmed to the bars
	 * available when next drawn.
	 */
	public void setCandleIndex(int atIndex) {
		startIndex = Math.min(candles.size() - 1, atIndex);
		invalidate();
	}

	/**
	 * Sets the number of visible bars without a redraw; it is applied at the next draw and capped
	 * there.
	 */
	public void setDefaultBars(int index) {
		visibleBars = index;
	}

	/**
	 * Only arms draw mode; the drawing itself is created on the next touch-down.
	 */
	public void setDrawMode(DrawMode mode) {
		drawMode = true;
		pendingDrawMode = mode;
	}

	/**
	 * Storage for `loadDrawings` and `saveDrawings`; must be set before either is called.
	 */
	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setShowVolume(boolean yesNo) {
		this.showVolume = yesNo;
	}

	/**
	 * Stored for `drawAxes`, which adds years to dates only when this is on and the window spans
	 * more than a year.
	 */
	public void setShowYear(boolean showYear) {
		this.showYear = showYear;
	}

	/**
	 * Replaces any earlier oscillator and redraws; `paints` must hold a paint for each series the
	 * chosen layout strokes.
	 */
	public void setOscillatorData(String name, float[][] values, Paint[] paints) {
		// Null values hide the oscillator and leave any earlier data in place.
		if (values == null) { //e.g. "not enough price history"
			setOscillatorVisible(false);
			return;
		}
		oscillator = new OscillatorData(name, values, paints);
		invalidate();
	}

	/**
	 * The series is indexed like the candles, with 0 the newest bar.
	 */
	public void addOverlay(String name, float[] values, Paint paint) {
		overlays.add(new OverlaySeries(name, paint, values));
		invalidate();
	}

	/**
	 * Drops all data so `onDraw` draws nothing more, and erases the canvas kept from the last
	 * draw.
	 */
	public void clearChart() {
		candles.clear();
		oscillator = null;
		overlays.clear();
		drawings.clear();
		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Before the first draw there is no stored canvas, so nothing is erased and no redraw is
		// requested.
		if (canvas != null) {
			canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
			invalidate();
		}
	}

	/**
	 * Like `clearDrawings`, but also redraws so the drawings disappear at once.
	 */
	public void resetDrawings() {
		drawings.clear();
		saveDrawings();
		invalidate();
	}

}
