/*
 * Runs a small dodging game: obstacles fade in at the top of a curved track, glide down it, and
 * the car slides left on a tap to avoid them. All positions are given in a 664 by 750 reference
 * frame and multiplied by the scale of the background view's real size. onWindowFocusChanged
 * places the car, starts the scrolling text and road, and starts a 100 ms timer that checks
 * collisions, scores finished obstacles and spawns new ones on the UI thread. onPause logs the
 * score and removes obstacles, and onStop cancels the remaining animators.
 */
package de.norlania.f3.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.log.Logger;
import app.helpers.CinHelper;

import de.norlania.f3.activities.strasse.MedialStripDrawable;
import de.norlania.f3.activities.strasse.PathGeometry;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Verstecktes Spiel: ein Auto fährt die Straße entlang und muss den herankommenden Hindernissen ausweichen.
 * Gezählt wird, wie vielen Hindernissen ausgewichen wurde.
 */
public final class HeterogeneousExpandableOkDoneBarJobPlanAdapter extends Activity implements View.OnTouchListener {

	/**
	 * Image view that moves along the track. Its place is driven only through setPosition by an
	 * animator from 0 (top) to 1 (bottom), and it carries the flags the game timer reads.
	 */
	private static class Obstacle extends AppCompatImageView {
		/**
		 * Static, so the scale given to the latest constructed obstacle is the one every obstacle
		 * uses in setPosition.
		 */
		private static float trackScale;
		private final Point[] track;
		public boolean finished;
		private float progress;
		public boolean hit;
		private List<ObjectAnimator> animators; // Liste der Animatoren für das Hindernis, um diese bei Bedarf abbrechen zu können

		public Obstacle(Context context, Point[] track, float scale) {
			super(context);
			this.track = track;
			this.progress = 0;
			trackScale = scale;
			this.finished = false;
			setImageResource(R.drawable.ic_launcher);
			setAdjustViewBounds(true);
			setScaleType(ScaleType.FIT_XY);
			animators = new LinkedList<>(); // Initialisierung der Liste der Animatoren
		}

		public void addAnimator(ObjectAnimator animator) {
			animators.add(animator); // Animator zur Liste hinzufügen
		}

		public void markFinished() {
			finished = true;
		}

		public List<ObjectAnimator> getAnimators() {
			return animators; // Methode zum Abrufen der Liste der Animatoren
		}

		/**
		 * Compares both views' bounding boxes in screen coordinates. A hit stays set once found,
		 * so an obstacle touched at any tick is later scored as not dodged even after it has
		 * passed the car.
		 */
		public boolean collidesWith(ImageView other) {
			int[] location = new int[2];
			getLocationOnScreen(location);

			Rect ownRect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());

			int[] carLocation = new int[2];
			other.getLocationOnScreen(carLocation);
			Rect carRect = new Rect(carLocation[0], carLocation[1], carLocation[0] + other.getWidth(), carLocation[1] + other.getHeight());

			if (ownRect.intersect(carRect)) {
				hit = true;
				return true;
			}

			return false;
		}

		@Keep
		public void setPosition(float offset) {
			this.progress = offset;
			float trackHeight = (getHeight() + 750f) * trackScale;
			float y = trackHeight * offset - getHeight();
			setY(y);

			int x = PathGeometry.xForY((int) y, track);
			// Centres the obstacle horizontally on the track's x for that height.
			x -= getWidth() / 2;
			setX(x);
		}
	}


	@BindView(R.id.auto) ImageView car;

	@BindView(R.id.strasse_dynamisch_ueber_strasse) ViewGroup container;

	@BindView(R.id.strasse_hintergrund) ImageView hintergrund;
	@BindView(R.id.summe) TextView summe;

	@BindView(R.id.scroll_container) TextView scrollContainer;

	/**
	 * Reset in onResume, incremented by the timer loop, shown through formatScore and written by
	 * logResult.
	 */
	private static int totalCount;
	private static int dodgedCount;
	private ImageView roadView;
	private volatile List<Obstacle> obstacles;

	private static final Point summePosition = new Point(60, 50);

	/**
	 * Exit area in reference units. Its maximum equals the full reference size, so it is the lower
	 * right corner of the background.
	 */
	private static final Point exitButtonMin = new Point(414, 550);
	private static final Point exitButtonMax = new Point(664, 750);

	private Timer gameTimer;

	/**
	 * Track points run from top (y 0) to bottom (y 750). scaledTrack keeps this order for both the
	 * road drawable and the obstacle paths.
	 */
	private static final Point trackStart = new Point(555, 0);
	private static final Point trackUpper = new Point(408, 90);
	private static final Point trackMiddle = new Point(255, 213);
	private static final Point trackLower = new Point(160, 405);
	private static final Point trackEnd = new Point(140, 750);

	/**
	 * Set by placeCar. slideCar does nothing while it is still null, so no slide can start before
	 * the first focus change.
	 */
	private Point carPosition;
	private ObjectAnimator carSlideAnimator;
	private ObjectAnimator carSpinAnimator;
	private ObjectAnimator roadAnimator;
	private ObjectAnimator scrollAnimator;
	private long touchDownTime;
	/**
	 * Both flags block a new animation from starting while one runs. The animators' end and cancel
	 * listeners clear them.
	 */
	private boolean sliding = false;
	private boolean spinning = false;

	/**
	 * Built once when the class loads, and shown in the scrolling text view.
	 */
	private static String scrollText = buildScrollText();
	private static final Random random = new Random();

	/**
	 * Puts a fixed word together one character at a time. It is used in the start toast and at the
	 * head of the log message.
	 */
	private static String buildTitle() {
		// @formatter:off
		final Character[] characters = { //
			'O', 's', 't', 'e', 'r', 'e', 'i'};
		// @formatter:on
		final StringBuilder builder = new StringBuilder();
		for (Character character : characters) {
			builder.append(character);
		}
		return builder.toString();
	}

	/**
	 * For example, 3 dodged of 5 finished gives "3/5".
	 */
	private String formatScore() {
		return String.valueOf(dodgedCount) + "/" + String.valueOf(totalCount);
	}

	private static String buildScrollText() {
		// @formatter:off
		final Character[] characters = { //
			'C', 'r', 'e', 'd', 'i', 't', 's', '\n', '\n',//
			'T', 'a', 'l', 'v', 'i', 'n', '\n',//
			'R', 'u', 's', 'k', 'o', '\n',//
			'P', 'e', 'm', 'r', 'a', '\n',//
			'Q', 'U', 'I', '-', 'L', 'O', '-', 'V', 'O', '\n',//
			'N', 'e', 'r', 'v', 'a', 'n', 'o', '\n',//
			'O', 's', 't', 'r', 'i', 'n', '\n',//
			'V', 'e', 'l', 'm', 'o', '\n',//
			'K', 'i', 'r', 's', 'a', '\n',//
			'L', 'u', 'n', 'd', 'a', '\n',//
			'F', 'a', 'r', 'v', 'e', 'n', '\n',//
			'Z', 'o', 'l', 't', 'r', 'a', 'n', 'e', 'k'};
		// @formatter:on
		final StringBuilder builder = new StringBuilder();
		for (Character character : characters) {
			builder.append(character);
		}
		return builder.toString();
	}


	/**
	 * The obstacle gets a track scaled to the current background, a size of 50 by 50 reference
	 * units, a 200 ms fade-in and a 4700 ms linear run from position 0 to 1. Both animators are
	 * kept on the obstacle so onPause and the timer loop can cancel them.
	 */
	private void spawnObstacle() {
		final float scaleX = widthScale();
		final float scaleY = heightScale();

		final Point[] scaledPath = scaledTrack(scaleX, scaleY);

		final Obstacle o = new Obstacle(container.getContext(), scaledPath, scaleY);
		o.setPosition(0); // Startpunkt
		o.setAlpha(0);
		// Example: a background 1328 wide gives scaleX 2, so the obstacle is 100 px wide.
		container.addView(o, (int) (50 * scaleX), (int) (50 * scaleY));
		obstacles.add(o);

		ObjectAnimator appear = ObjectAnimator.ofFloat(o, "Alpha", 0, 1);
		appear.setInterpolator(new LinearInterpolator());
		appear.setDuration(200);
		appear.setRepeatCount(0);

		appear.start();
		o.addAnimator(appear); // Animator zur Liste hinzufügen

		ObjectAnimator anim = ObjectAnimator.ofFloat(o, "Position", 0, 1);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(4700);
		anim.setRepeatCount(0);

		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Marks the obstacle for the timer loop, which counts it and removes it on its
				// next tick.
				o.markFinished();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}

		});

		anim.start();
		o.addAnimator(anim); // Animator zur Liste hinzufügen
	}

	/** drehe das Auto einmal um 360° (1/1 Rotation) */
	public void spinCar() {
		// Every 100 ms tick while an obstacle overlaps the car calls this method, so the guard
		// keeps one spin from being restarted again and again.
		if (spinning) {
			return;
		}
		spinning = true;

		if (carSpinAnimator != null) {
			carSpinAnimator.cancel();
		}
		carSpinAnimator = ObjectAnimator.ofFloat(car, "Rotation", 0, 360);
		carSpinAnimator.setRepeatCount(0);
		carSpinAnimator.setDuration(350);
		carSpinAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
				spinning = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				spinning = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		carSpinAnimator.start(); // Animator starten
	}

	/** rutsche das Auto nach links und wieder zurück, umso weiter, je länger getippt wurde */
	public void slideCar(float offset) {
		// An offset of 0.1 or less means a press of 20 ms or shorter, and it starts no slide.
		if (car != null // wurde schon richtig initialisiert?
				&& carPosition != null // wurde schon richtig initialisiert?
				&& !sliding // wurde noch nicht animiert?
				&& !(offset <= 0.1f) // wurde auch lange genug getippt?
		) {

			sliding = true;

			final float scaleX = widthScale();
			if (carSlideAnimator != null) {
				carSlideAnimator.cancel();
			}
			// The slide distance grows with press length. Example: offset 0.5 at scaleX 1 moves
			// 100 px left over 500 ms. The single REVERSE repeat brings the car back to
			// carPosition.x over another 500 ms.
			carSlideAnimator = ObjectAnimator.ofFloat(car, "X", carPosition.x, (float) carPosition.x - 200f * scaleX * offset);
			carSlideAnimator.setInterpolator(new DecelerateInterpolator());
			carSlideAnimator.setRepeatMode(ValueAnimator.REVERSE);
			carSlideAnimator.setRepeatCount(1);
			carSlideAnimator.setDuration((long) (1000 * offset));

			carSlideAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
					sliding = false;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					sliding = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}
			});
			carSlideAnimator.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any view exists, so the timer loop and onPause always find a list.
		obstacles = new ArrayList<>();
		setContentView(R.layout.strasse_auto_scroll);
		ButterKnife.bind(this);

		scrollContainer.setText(scrollText);
		// Kept hidden until onWindowFocusChanged has moved it to its scaled place.
		summe.setVisibility(View.INVISIBLE);

		roadView = new ImageView(container.getContext());
		// Added before any obstacle, so obstacles added later draw above the road.
		container.addView(roadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		hintergrund.setOnTouchListener(this);
	}

	@Override
	public void onPause() {
		// Logs the counts before they are reset by the next onResume.
		logResult();
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		// The loop only reads the list. Clearing it afterwards avoids changing it during
		// iteration.
		for (Obstacle obstacle : obstacles) {
			container.removeView(obstacle);
			for (ObjectAnimator animator : obstacle.getAnimators()) {
				animator.cancel(); // Alle spezifische Animatoren beenden
			}
		}
		obstacles.clear();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the activity starts a new score.
		totalCount = dodgedCount = 0;
	}

	@Override
	public void onStart() {
		super.onStart();
		Toast.makeText(this, buildTitle() + " gefunden", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		if (roadAnimator != null) {
			roadAnimator.cancel();
			roadAnimator = null;
		}
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
			scrollAnimator = null;
		}
		if (carSlideAnimator != null) {
			carSlideAnimator.cancel();
			carSlideAnimator = null;
		}
		if (carSpinAnimator != null) {
			carSpinAnimator.cancel();
			carSpinAnimator = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the background view arrive here.
		switch (event.getActionMasked()) {

			// detektiere einen einfachen Tap / Klick (Achtung: diese dient mehreren Zwecken)
			case MotionEvent.ACTION_UP:
				v.performClick();

				// The press length is capped at 200 ms and mapped to 0..1. Example: a 100 ms press
				// gives offset 0.5.
				final long duration = Math.min(System.currentTimeMillis() - touchDownTime, 200);
				final float offset = duration / 200f;
				slideCar(offset);
				return true;

			// zunächst ist der Exit Knopf zu prüfen
			// sind wir innerhalb der Knopf Begrenzungen, wird die Activity beendet
			case MotionEvent.ACTION_DOWN:
				touchDownTime = System.currentTimeMillis();

				final float widthScale = widthScale();
				final float heightScale = heightScale();
				// The event's coordinates are relative to the background, and the scales come from
				// the same view, so rectangle and touch share one frame.
				final Rect exitButton = scaledRect(exitButtonMin, exitButtonMax, widthScale, heightScale);
				if (exitButton.contains((int) event.getX(), (int) event.getY())) {
					finish();
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// While a slide runs, each move resets the start time, so the next release
				// measures only from the last move.
				if (sliding) {
					touchDownTime = System.currentTimeMillis();
				}
				return false;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs when focus is gained and when it is lost, and each call places the car again
		// and restarts the text, road and timer.
		super.onWindowFocusChanged(hasFocus);
		final float scaleX = widthScale();
		final float scaleY = heightScale();
		placeCar(scaleX, scaleY);
		startScrollText(scaleX, scaleY);
		startRoad(scaleX, scaleY);
		summe.setX(summePosition.x * widthScale());
		summe.setY(summePosition.y * heightScale());
		summe.setVisibility(View.VISIBLE);

		// Cancelling the old timer keeps only one game loop running.
		if (gameTimer != null) {
			gameTimer.cancel();
		}
		gameTimer = new Timer();
		gameTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The Timer fires on its own thread. Views are touched only inside this runnable,
				// on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Finished obstacles are removed after the loop, since removing them from
						// the list while iterating it would throw.
						List<Obstacle> finished = new ArrayList<>();
						for (Obstacle obstacle : obstacles) {
							if (obstacle.collidesWith(car)) {
								spinCar();
							}
							// Each finished obstacle is counted only once, because it leaves the
							// list right after this tick.
							if (obstacle.finished) {
								totalCount++;
								if (!obstacle.hit) {
									dodgedCount++;
								}
								finished.add(obstacle);
								summe.setText(formatScore());
							}
						}
						for (Obstacle obstacle : finished) {
							obstacles.remove(obstacle);
							for (ObjectAnimator animator : obstacle.getAnimators()) {
								animator.cancel();
							}
							container.removeView(obstacle);
						}
						// A 1 in 20 chance per 100 ms tick spawns about one obstacle every two
						// seconds on average.
						if (random.nextInt(20) == 0) {
							spawnObstacle();
						}
					}
				});
			}
		}, 10, 100);
	}

	/**
	 * The message is the fixed word, the employee's display name when one is known, then ";
	 * dodged/total". It is written at debug level and the log is saved at once.
	 */
	private void logResult() {
		final StringBuilder message = new StringBuilder();
		message.append(buildTitle());

		final Mitarbeiter mitarbeiter = NorlaniaApp.getInstance().getCore().getEmployee();
		if (mitarbeiter != null) {
			message.append(" gefunden von: ");
			message.append(CinHelper.displayName(mitarbeiter));
		}
		message.append("; ").append(dodgedCount).append('/').append(totalCount);

		Logger.getLogger().debug(7, "HeterogeneousExpandableOkDoneBarJobPlanAdapter", message.toString());
		Logger.getLogger().saveLog(Logger.LogType.REGULAR);
	}

	/**
	 * Example: exit corners (414,550) and (664,750) at scales 2 and 1 give Rect(828, 550, 1328,
	 * 750).
	 */
	private Rect scaledRect(Point min, Point max, float widthScale, float heightScale) {
		int l = (int) (min.x * widthScale);
		int t = (int) (min.y * heightScale);
		int r = (int) (max.x * widthScale);
		int b = (int) (max.y * heightScale);

		return new Rect(l, t, r, b);
	}

	/**
	 * Before layout the width is 0, and 1 is returned so reference units are used as they are.
	 * Example: 1328 px gives 2.0.
	 */
	private float widthScale() {
		int w = hintergrund.getWidth();
		if (w <= 0) {
			return (1f);
		}
		return ((float) w) / 664f;
	}

	private float heightScale() {
		int h = hintergrund.getHeight();
		if (h <= 0) {
			return (1f);
		}
		return ((float) h) / 750f;
	}

	/**
	 * The car sits 100 units left of and 100 units below the lower track point, at (60, 505) in
	 * reference units. It is drawn 1.3 times larger than the background scale.
	 */
	private void placeCar(float widthScale, float heightScale) {
		int x = (int) (widthScale * (trackLower.x - 100));
		int y = (int) (heightScale * (trackLower.y + 100));
		carPosition = new Point(x, y);
		car.setX(carPosition.x);
		car.setY(carPosition.y);
		car.setScaleX(widthScale() * 1.3f);
		car.setScaleY(heightScale() * 1.3f);
	}

	/**
	 * The text starts just below the background, at y = height, and moves up until it is off the
	 * top. It repeats every 60 s, 410 reference units from the left.
	 */
	private void startScrollText(float widthScale, float heightScale) {
		int h = hintergrund.getHeight();

		int x = (int) (widthScale * (trackLower.x + 250));
		scrollContainer.setX(x);
		scrollContainer.setY(h);
		scrollContainer.setTextSize(15 * heightScale);
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		// The end value uses the text view's height at this moment, times heightScale.
		scrollAnimator = ObjectAnimator.ofFloat(scrollContainer, "Y", h, -heightScale * scrollContainer.getHeight());
		scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
		scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
		scrollAnimator.setDuration(60000);
		scrollAnimator.start();
	}

	private void startRoad(float widthScale, float heightScale) {

		MedialStripDrawable drawable = new MedialStripDrawable(scaledTrack(widthScale, heightScale), 1.0f);
		roadView.setImageDrawable(drawable);

		if (roadAnimator != null) {
			roadAnimator.cancel();
		}
		// Animates the drawable's "Scroll" property linearly. At heightScale 1 that is 100000
		// units in 600 s, about 167 units per second, then it starts over.
		roadAnimator = ObjectAnimator.ofFloat(drawable, "Scroll", 0f, heightScale * 100000f);
		roadAnimator.setInterpolator(new LinearInterpolator());
		roadAnimator.setRepeatMode(ValueAnimator.RESTART);
		roadAnimator.setRepeatCount(ValueAnimator.INFINITE);
		roadAnimator.setDuration(600000);
		roadAnimator.start();
	}

	private static Point[] scaledTrack(float widthScale, float heightScale) {
		ArrayList<Point> scaledTrack = new ArrayList<Point>();
		scaledTrack.add(scalePoint(trackStart, widthScale, heightScale));
		scaledTrack.add(scalePoint(trackUpper, widthScale, heightScale));
		scaledTrack.add(scalePoint(trackMiddle, widthScale, heightScale));
		scaledTrack.add(scalePoint(trackLower, widthScale, heightScale));
		scaledTrack.add(scalePoint(trackEnd, widthScale, heightScale));

		return scaledTrack.toArray(new Point[scaledTrack.size()]);
	}

	/**
	 * The int cast cuts off the fraction, so 60.9 becomes 60.
	 */
	private static Point scalePoint(Point p, float widthScale, float heightScale) {
		return new Point((int) (p.x * widthScale), (int) (p.y * heightScale));
	}

}
