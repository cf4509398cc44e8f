package app.common.ui.ball;

/**
 * The object that shows the ball overlay (BallController); BallDetector and GameLogicCenter
 * hold it by this type. Nothing is called through it.
 */
public interface BallDisplay {
}
