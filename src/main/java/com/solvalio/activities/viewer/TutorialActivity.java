/*
 * Runs a paged image tutorial with dot indicators, a close button and horizontal swipe navigation.
 * onCreate loads the image ids, sets up the ImageSwitcher and wires the dots. Dot taps, swipes and
 * the next and previous handlers all go through showPage, which updates the highlighted dot,
 * currentPage and the shown image together. Forward and back moves are bounded by the images
 * array.
 */
package com.solvalio.activities.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.solvalio.viewer.search.ViewUtils;

public class TutorialActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ViewSwitcher.ViewFactory {

	private ImageSwitcher switcher;
	private Button closeButton;
	private ImageButton circle1;
	private ImageButton circle2;
	private ImageButton circle3;
	protected ImageButton circle4;
	private float downX;
	private float downY;
	private float upX;
	private float upY;
	int currentPage = 0;

	protected Integer[] images;

	/**
	 * Repaints all four dots so that exactly one is pressed; any page other than 0, 1 or 2
	 * highlights the fourth. The page is stored in currentPage before its image is shown.
	 */
	private void showPage(int page) {
		if (page == 0) {
			circle1.setImageResource(R.drawable.tutorialcircle_pressed);
			circle2.setImageResource(R.drawable.tutorialcircle);
			circle3.setImageResource(R.drawable.tutorialcircle);
			circle4.setImageResource(R.drawable.tutorialcircle);
		} else if (page == 1) {
			circle1.setImageResource(R.drawable.tutorialcircle);
			circle2.setImageResource(R.drawable.tutorialcircle_pressed);
			circle3.setImageResource(R.drawable.tutorialcircle);
			circle4.setImageResource(R.drawable.tutorialcircle);
		} else if (page == 2) {
			circle1.setImageResource(R.drawable.tutorialcircle);
			circle2.setImageResource(R.drawable.tutorialcircle);
			circle3.setImageResource(R.drawable.tutorialcircle_pressed);
			circle4.setImageResource(R.drawable.tutorialcircle);
		} else {

			circle1.setImageResource(R.drawable.tutorialcircle);
			circle2.setImageResource(R.drawable.tutorialcircle);
			circle3.setImageResource(R.drawable.tutorialcircle);
			circle4.setImageResource(R.drawable.tutorialcircle_pressed);
		}
		currentPage = page;
		switcher.setImageResource(images[page]);
	}

	private void showNextPage() {
		// Stops at the last image: with three images, next from page 2 does nothing.
		if (currentPage != images.length - 1) {
			showPage(currentPage + 1);
		}
	}

	private void showPreviousPage() {
		if (currentPage != 0) {
			showPage(currentPage - 1);
		}
	}

	/**
	 * Picks the larger drawables on tablets. This must run before onCreate reads images.length and
	 * images[currentPage].
	 */
	protected void loadImages() {
		images = new Integer[3];

		if (ViewUtils.isTablet(this)) {
			images[0] = R.drawable.tutoriallarge1;
			images[1] = R.drawable.tutoriallarge2;
			images[2] = R.drawable.tutoriallarge3;
		} else {
			images[0] = R.drawable.tutorial1;
			images[1] = R.drawable.tutorial2;
			images[2] = R.drawable.tutorial3;
		}
	}

	public void onNextClick(View v) {
		showNextPage();
	}

	public void onPreviousClick(View v) {
		showPreviousPage();
	}

	/**
	 * The ImageSwitcher calls this to build its child views. FIT_CENTER scales each tutorial image
	 * to fit the frame and keeps its aspect ratio.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			this.finish();
		} else if (v == circle1) {
			// A tap on the dot of the page already shown does not reload the image.
			if (currentPage != 0) {
				showPage(0);
			}
		} else if (v == circle2) {
			if (currentPage != 1) {
				showPage(1);
			}
		} else if (v == circle3) {
			if (currentPage != 2) {
				showPage(2);
			}
		} else if (v == circle4) {
			if (currentPage != 3) {
				showPage(3);
			}
		}
	}

	public void onCreate(Bundle state) {
		super.onCreate(state);

		loadImages();

		// The inflated root gets the touch listener, so swipes on the root view reach onTouch.
		View v = this.getLayoutInflater().inflate(R.layout.tutorial, null);
		setContentView(v);
		v.setOnTouchListener(this);
		switcher = (ImageSwitcher) findViewById(R.id.switcher1);
		// The factory must be set before setImageResource, which needs the switcher's child views.
		switcher.setFactory(this);
		switcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		closeButton = (Button) this.findViewById(R.id.tutorialClose);

		circle1 = (ImageButton) this.findViewById(R.id.tutorialCircle1);
		circle2 = (ImageButton) this.findViewById(R.id.tutorialCircle2);
		circle3 = (ImageButton) this.findViewById(R.id.tutorialCircle3);
		circle4 = (ImageButton) this.findViewById(R.id.tutorialCircle4);

		closeButton.setOnClickListener(this);
		circle1.setOnClickListener(this);
		circle2.setOnClickListener(this);
		circle3.setOnClickListener(this);
		circle4.setOnClickListener(this);
		// The fourth dot belongs to a four-page tutorial; with three images it would page past the end.
		circle4.setVisibility(images.length > 3 ? View.VISIBLE : View.GONE);

		// Shows the image for currentPage (0 at start) directly instead of through showPage, so
		// the dots keep the images the layout gives them.
		switcher.setImageResource(images[this.currentPage]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for ACTION_DOWN keeps this view receiving the rest of the gesture,
		// including the ACTION_UP that decides the swipe.
		boolean consumed = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// A horizontal move of more than 100 pixels counts as a swipe. For example, down at
			// x=300 and up at x=150 gives deltaX 150, a leftward swipe that goes to the next page.
			// A rightward swipe gives a negative deltaX and goes back a page.
			float deltaX = downX - upX;
			if (Math.abs(deltaX) > 100) {
				// left or right
				if (deltaX < 0) {
					onPreviousClick(v);
					break;
				}
				if (deltaX > 0) {
					onNextClick(v);
					break;
				}
			}
			// not a swipe: falls through and leaves the event unconsumed
		}
		// Reached for other actions, and for an ACTION_UP that is not a swipe, because that case
		// has no break.
		default:
			consumed = false;
		}
		return consumed;
	}
}
