/*
 * Runs a castle-defense game on a SurfaceView: enemies fall toward a castle line at 70% of the
 * height, while a hero aimed by a dragged crosshair and ten turrets shoot pooled projectiles at
 * them. BitmapLoadTask scales every sprite to the surface width, then builds the game state and
 * starts two timer threads that fire hero shots every 150 ms and turret shots every 500 ms. The
 * render thread in run moves everything, applies hits, kills and the coin pickup, then draws,
 * holding the SurfaceHolder lock that the timers also take before firing. Progress, upgrade levels
 * and the currency spent on upgrades live in MainActivity.savedData, where savedData.kills is the
 * currency and savedData.gold sets the castle's full HP. A stage ends in advanceStage or on castle
 * defeat, and each ending shows a timed banner before the upgrade menu and Start button return.
 */
package com.alrotra.castledefense;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

/**
 * Game surface that owns the render loop, two firing timers and all sprite state.
 */
public class MainSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Records the sign of the last drag step on each axis; onTouchEvent uses it to decide whether
     * the crosshair moves toward zero or toward width and height.
     */
    enum Direction { LEFT, RIGHT, UP, DOWN }
    /**
     * Surface size in pixels, set by surfaceCreated, surfaceChanged and onWindowFocusChanged.
     * Nearly every position, speed and bitmap size here is a fraction of these, so they must be
     * non-zero before BitmapLoadTask runs.
     */
    int width, height;
    /**
     * Marks the current render thread; run loops only while this equals Thread.currentThread(), so
     * setting it to null or to a new thread makes the old loop end.
     */
    private volatile Thread gameThread;
    private SurfaceHolder surfaceHolder;
    /**
     * Read by the render loop, both timer threads and the UI thread. playing means a stage is in
     * progress, bossLevel switches every enemy loop to a single enemy, and paused stops updates
     * and drawing in run and firing in the timers.
     */
    volatile boolean paused, playing, bossLevel;
    /**
     * Lets onPreExecute and onPostExecute set up game state only for the first BitmapLoadTask;
     * later surface creations reload bitmaps but keep the existing state.
     */
    boolean firstRun = true;
    /**
     * Stays false until onPostExecute has built the hero, turrets, pools and coin, so run never
     * updates or draws while those are still null.
     */
    boolean surfaceReady = false;
    Paint textFillPaint, textStrokePaint, goldBarPaint, borderPaint, panelPaint, particlePaint, carrotBarPaint, spritePaint;
    /**
     * world and stage are derived from savedData.towerLevel in groups of five; killCount counts
     * kills in the current stage for advanceStage and the progress bar.
     */
    int world, stage, killCount = 0;
    /**
     * Each banner timer starts at 100 and drops by one per frame in drawHud; while either is
     * positive the upgrade menu is hidden and touches on it are ignored.
     */
    int victoryTimer = 0, defeatTimer = 0;
    /**
     * Screen-shake range in pixels; a kill sets it to 15 and drawFrame lowers it by 1 per frame,
     * so a shake lasts 15 frames.
     */
    float shakeAmount;

    public Bitmap background, coinImage, projectileImage, turretProjectileImage, startButton, generalIcon, soldierIcon, lifeUpIcon, targetImage;
    MediaPlayer music;
    SoundPool soundPool;
    /**
     * Stream IDs returned by SoundPool.load and passed to play later.
     */
    int coinSoundId, snowSoundId, gameOverSoundId, lifeUpSoundId, completeSoundId = 0, generalSoundId, soldierSoundId;
    int[] deathSoundIds;
    /**
     * One falling coin, reused. finished becomes true once the coin is caught or leaves the bottom
     * of the screen. lifetime counts down the "+gold" label.
     */
    Particle coinDrop = new Particle();
    /**
     * Built by initEnemies with maxEnemies entries, or one on a boss level. Every enemy loop uses
     * that same count rather than enemies.length, except fireTurrets.
     */
    Enemy[] enemies;
    /**
     * Centers of the victory confetti bursts, placed at random over the screen by initConfetti.
     */
    Point[] confettiPoints = new Point[10];
    /**
     * Ten turrets in a row. Each uses left as its x, top as its y, scale as its aim angle in
     * radians and right as its animation phase in [0, 7).
     */
    Rect[] turrets = new Rect[10];
    /**
     * Uses the same fields as a turret: left is x, top is y (80% of the height), scale is the aim
     * angle, right is the animation phase.
     */
    Rect hero;
    /**
     * castle.count is the castle's current HP; resetCastle sets it to savedData.gold, so that
     * value acts as full HP.
     */
    Counter castle;
    /**
     * maxEnemies is both the size of a normal enemy pool and the kills needed to clear a normal
     * stage; nextProjectile is the ring index of the next hero projectile slot.
     */
    int maxEnemies = 100, nextProjectile = 0;
    /**
     * Ring of 30 hero projectiles. posX, posY, velocityX and velocityY are motion; fireRate and
     * cooldown hold the target's x and y at fire time; spent marks a free slot; shotCount drives
     * the burst; upgradeLevels holds ten burst particle speeds.
     */
    Tower[] projectiles = new Tower[30];
    /**
     * One ring of 30 projectiles per turret, indexed [turret][slot].
     */
    Tower[][] turretProjectiles;
    /**
     * Per-turret ring index into turretProjectiles, advanced by fireTurrets.
     */
    int[] nextTurretProjectile = new int[10];
    Random random;
    /**
     * Crosshair position. Dragging moves it relatively, the hero aims at it, and collectCoinDrop
     * tests the coin against a box around it.
     */
    PointF touchTarget = new PointF();
    /**
     * Last finger position, kept so each move event can compute its step from the previous one.
     */
    float touchX, touchY;
    /**
     * Absolute drag step on each axis times 1.8, recomputed on every move event.
     */
    static float swipeDeltaX, swipeDeltaY;
    /**
     * Pointer id stored on ACTION_DOWN during play; ACTION_MOVE moves the crosshair only while
     * pointer index 0 still has this id.
     */
    int activePointerId;
    Direction swipeDirectionX, swipeDirectionY;
    /**
     * Set by the constructor and used by the loader, the stage-reload threads and the HUD for
     * resources and strings, and cast to Activity for the ad call.
     */
    static Context appContext;
    /**
     * Shared by all draw methods for building text, so each one clears it with setLength(0) before
     * appending.
     */
    StringBuilder textBuffer = new StringBuilder(100);

    /**
     * Set to 30 when an upgrade is bought; while positive, drawFrame draws a star burst behind
     * that icon and lowers the timer by one per frame.
     */
    int generalFlashTimer = 0, soldierFlashTimer = 0, lifeFlashTimer = 0;
    /**
     * Resource-id arrays are assigned in onPreExecute and the bitmap arrays sized there;
     * doInBackground fills them. enemyFrames holds four squash frames, deadEnemyFrames one frame
     * per corpse id.
     */
    public int deadEnemyIds[];
    public int castleIds[];
    public Bitmap castleImages[];
    public int enemyIds[];
    public Bitmap enemyFrames[];
    public Bitmap deadEnemyFrames[];
    public Bitmap[] heroFrames;
    public Bitmap[] soldierFrames;

    /**
     * onPreExecute runs first on the UI thread and sets the arrays, world, stage and bossLevel
     * that doInBackground reads. doInBackground then decodes and scales every sprite, and
     * onPostExecute builds the game state and starts the timers.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            int i = 0;

            BitmapFactory.Options loadingOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes each resource at full resolution before it is scaled.
            loadingOptions.inSampleSize = 1;

            Bitmap b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.background,
                    loadingOptions);

            if (b != null) {
                // Stretches the background to the exact surface size, then keeps a mutable RGB_565
                // copy, which drops the alpha channel and uses two bytes per pixel.
                Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
                background = scaled.copy(Bitmap.Config.RGB_565, true);
                // createScaledBitmap may return its source unchanged when the size already
                // matches, so the source is recycled only if it is not the bitmap being kept.
                if (!b.isRecycled() && b != background) {
                    b.recycle();
                }
                // Asks the VM to collect the released source before the next decode.
                System.gc();
            }

            for (i = 0; i < castleIds.length; i++) {
                b = BitmapFactory.decodeResource(appContext.getResources(),
                        castleIds[i],
                        loadingOptions);
                if (b != null) {
                    // Full width with the aspect ratio kept: height = h / (w / width). An 800×400
                    // image on a 1080-pixel-wide surface gives 400 / 0.7407, which is 540.
                    castleImages[i] = Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() / (b.getWidth() / (width * 1.0f))), true);
                    if (!b.isRecycled() && b != castleImages[i]) {
                        b.recycle();
                    }
                    System.gc();
                }
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.start_button,
                    loadingOptions);
            if (b != null) {
                // Start button is 40% of the width, aspect ratio kept; onTouchEvent hit-tests the
                // same centered rectangle.
                startButton = Bitmap.createScaledBitmap(b, (int) (width * 0.4f), (int) (b.getHeight() / (b.getWidth() / (width * 0.4f))), true);
                if (!b.isRecycled() && b != startButton) {
                    b.recycle();
                }
                System.gc();
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.hero,
                    loadingOptions);
            if (b != null) {
                for (i = 0; i < 4; i++) {
                    // The scale is truncated to whole pixels: width 1080 gives 64.8, stored as 64.
                    float heroScale = (int) (width * 0.06f);
                    // All four frames keep the same width while the height is divided by 1 +
                    // 0.1·i, so the frames get shorter; drawHero plays them 0-1-2-3-2-1-0 as a
                    // squash. A 200×300 source at scale 64 gives frame heights 96 and about 73 for
                    // frames 0 and 3.
                    Bitmap heroFrame = Bitmap.createScaledBitmap(b, (int) heroScale, (int) (b.getHeight() / (b.getWidth() / heroScale * (1.0f + i * 0.1f))), true);
                    // Each frame is kept as a mutable copy, and the source is recycled once after
                    // all four are made.
                    heroFrames[i] = heroFrame.copy(heroFrame.getConfig(), true);
                }
                b.recycle();
                System.gc();
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.soldier,
                    loadingOptions);
            if (b != null) {
                for (i = 0; i < 4; i++) {
                    // Soldier frames use 5% of the width with the same four-step squash;
                    // drawTurrets animates them.
                    float soldierScale = (int) (width * 0.05f);
                    Bitmap soldierFrame = Bitmap.createScaledBitmap(b, (int) soldierScale, (int) (b.getHeight() / (b.getWidth() / soldierScale * (1.0f + i * 0.1f))), true);
                    soldierFrames[i] = soldierFrame.copy(soldierFrame.getConfig(), true);
                }
                b.recycle();
                System.gc();
            }

            // Same decode as the earlier castle loop, so castleImages is filled twice and the
            // second result replaces the first.
            for (i = 0; i < castleIds.length; i++) {
                b = BitmapFactory.decodeResource(appContext.getResources(),
                        castleIds[i],
                        loadingOptions);
                if (b != null) {
                    castleImages[i] = Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() / (b.getWidth() / (width * 1.0f))), true);
                    if (!b.isRecycled() && b != castleImages[i]) {
                        b.recycle();
                    }
                    System.gc();
                }
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.snow,
                    loadingOptions);
            if (b != null) {
                // One snow image scaled to two sizes, 4% of the width for hero shots and 2.5% for
                // turret shots; the source is kept if either result is the same object.
                projectileImage = Bitmap.createScaledBitmap(b, (int) (width * 0.04f), (int) (width * 0.04f), true);
                turretProjectileImage = Bitmap.createScaledBitmap(b, (int) (width * 0.025f), (int) (width * 0.025f), true);
                if (!b.isRecycled() && b != projectileImage && b != turretProjectileImage) {
                    b.recycle();
                }
                System.gc();
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.upgrade_general,
                    loadingOptions);
            if (b != null) {
                // Upgrade icons are squares of width/8; the menu layout and touch hit boxes use
                // their size.
                Bitmap scaled = Bitmap.createScaledBitmap(b, width / 8, width / 8, true);
                generalIcon = scaled.copy(scaled.getConfig(), true);
                b.recycle();
                System.gc();
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.upgrade_soldier,
                    loadingOptions);
            if (b != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(b, width / 8, width / 8, true);
                soldierIcon = scaled.copy(scaled.getConfig(), true);
                b.recycle();
                System.gc();
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.upgrade_lifeup,
                    loadingOptions);
            if (b != null) {
                lifeUpIcon = Bitmap.createScaledBitmap(b, width / 8, width / 8, true);
                if (!b.isRecycled() && b != lifeUpIcon) {
                    b.recycle();
                }
                System.gc();
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.coin,
                    loadingOptions);
            if (b != null) {
                // Coin square of width/10; resetCoinDrop uses its width to keep the spawn x inside
                // the screen.
                Bitmap scaled = Bitmap.createScaledBitmap(b, width / 10, width / 10, true);
                coinImage = scaled.copy(scaled.getConfig(), true);
                b.recycle();
                System.gc();
            }

            // world cycles through enemyIds. For example, with 3 sprites world 4 uses sprite 0.
            // world must be at least 1.
            b = BitmapFactory.decodeResource(appContext.getResources(),
                    enemyIds[(world - 1) % enemyIds.length],
                    loadingOptions);
            if (b != null) {
                for (i = 0; i < 4; i++) {
                    // Enemy width grows with stage: width/12 plus 2% of the width per stage, or
                    // width/6 plus 20% on a boss level. With width 1080 and stage 3 this is 90 +
                    // 64 = 154 px; a boss is 180 + 216 = 396 px.
                    float mapScale = bossLevel == false ? (width / 12 + (int) (width * 0.02f * (stage))) : (width / 6 + (int) (width * 0.2f));
                    // Same squash scheme as the hero: fixed width, heights divided by 1.0, 1.1,
                    // 1.2 and 1.3.
                    Bitmap mapFrame = Bitmap.createScaledBitmap(b, (int) mapScale, (int) (b.getHeight() / (b.getWidth() / mapScale * (1.0f + i * 0.1f))), true);
                    enemyFrames[i] = mapFrame.copy(mapFrame.getConfig(), true);
                }
                b.recycle();
                System.gc();
            }

            // One corpse frame per corpse id, at the same width as a live enemy and without
            // squash; drawDeadEnemies picks frame i modulo the number of ids.
            for (i = 0; i < deadEnemyFrames.length; i++) {
                b = BitmapFactory.decodeResource(appContext.getResources(),
                        deadEnemyIds[i],
                        loadingOptions);
                if (b != null) {
                    float enemyScale = bossLevel == false ? (width / 12 + (int) (width * 0.02f * (stage))) : (width / 6 + (int) (width * 0.2f));
                    // Both operands of the height expression are float here, as in the copies in
                    // advanceStage.
                    Bitmap enemyFrame = Bitmap.createScaledBitmap(b, (int) enemyScale, (int) (b.getHeight() / (b.getWidth() / enemyScale)), true);
                    deadEnemyFrames[i] = enemyFrame.copy(enemyFrame.getConfig(), true);
                    b.recycle();
                    System.gc();
                }
            }

            b = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.target,
                    loadingOptions);
            if (b != null) {
                // Crosshair at a quarter of the width, aspect kept; its size is also the pickup
                // box in collectCoinDrop.
                targetImage = Bitmap.createScaledBitmap(b, (int) (width / 4.0f), (int) (b.getHeight() / (b.getWidth() / (width / 4.0f))), true);
                if (!b.isRecycled() && b != targetImage) {
                    b.recycle();
                }
                System.gc();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after loading. The firstRun guard keeps a later surface
            // creation from resetting state or starting a second pair of timer threads.
            if (MainActivity.running && firstRun) {
                // 백그라운드 쓰레드 작업이 끝난 후 자동으로 호출된다
                resetHeroPosition();
                // Positions depend on width and height, so these come after loading. Enemies are
                // not built here; initEnemies runs only when Start is touched.
                initTurrets();
                resetCastle();
                initProjectiles();
                initTurretProjectiles();
                resetCoinDropAndSpawn();
                initConfetti();

                playing = false;

                firstRun = false;
                // Lets run start updating and drawing now that every object it touches exists.
                surfaceReady = true;

                // The timers start only after the pools exist, because the fire methods index into
                // them on their first tick.
                startHeroTimer();
                startTurretTimer();

                // Hides the loading view from MainActivity once the game can draw.
                MainActivity.loadingLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // 백그라운드 쓰레드 작업에 돌입하기 전에 화면 처리
            if (MainActivity.running && firstRun) {
                // initPaints derives the stroke width from width, so surfaceCreated must set width
                // before the task executes.
                initPaints();
                castleIds = ResourceIds.castleIds;
                castleImages = new Bitmap[castleIds.length];
                heroFrames = new Bitmap[4];
                soldierFrames = new Bitmap[4];

                enemyIds = ResourceIds.enemyIds;
                enemyFrames = new Bitmap[4];

                deadEnemyIds = ResourceIds.corpseIds;
                deadEnemyFrames = new Bitmap[deadEnemyIds.length];

                // Five stages per world: towerLevel 7 gives world (6/5)+1 = 2 and stage 6%5+1 = 2;
                // towerLevel 10 gives world 2, stage 5, which is a boss level.
                world = (MainActivity.savedData.towerLevel - 1) / 5 + 1;
                stage = ((MainActivity.savedData.towerLevel - 1) % 5 + 1);
                bossLevel = stage == 5;
            }
        }
    }

    /**
     * Starts the title music through loadSounds and registers for surface callbacks; loading and
     * drawing begin in surfaceCreated.
     */
    public MainSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored statically so the loader and the helper threads can reach resources without
        // holding the view.
        appContext = context;
        setFocusable(true);

        random = new Random();

        loadSounds();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Starts a thread that keeps running while MainActivity.running is true; surfaceDestroyed does
     * not stop it.
     */
    void startTurretTimer() {
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (MainActivity.running) {
                    // Fires under the render loop's lock, so the pools are not changed mid-frame.
                    synchronized (surfaceHolder) {
                        if (!paused && playing) {
                            fireTurrets();
                        }
                    }
                    try {
                        // Half-second period: each turret gets at most one shot per tick, and only
                        // when its next ring slot is spent.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timerThread.start();
    }

    /**
     * Hero firing thread on a 150 ms period, taking the same lock as the render loop before each
     * shot.
     */
    void startHeroTimer() {
        Thread timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (MainActivity.running) {
                    synchronized (surfaceHolder) {
                        if (!paused && playing) {
                            fireHeroProjectile();
                        }
                    }
                    try {
                        Thread.sleep(150);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timerThread.start();
    }

    public void initTurrets() {
        for (int i = 0; i < turrets.length; i++) {
            turrets[i] = new Rect();
            // Turrets are spaced 9% of the width apart, from 9% to 90%: with width 1000 they sit
            // at x = 90, 180, … 900.
            turrets[i].left = width * (0.09f * (i + 1));
            // The turret row sits at 85% of the height, just below the hero row at 80%.
            turrets[i].top = height * 0.85f;
            turrets[i].scale = 0;
        }
    }

    public void initConfetti() {
        for (int i = 0; i < confettiPoints.length; i++) {
            confettiPoints[i] = new Point();
            // Random.nextInt needs a positive bound, so width and height must be non-zero here.
            confettiPoints[i].x = random.nextInt(width);
            confettiPoints[i].y = random.nextInt(height);
        }
    }

    public void resetCastle() {
        castle = new Counter();
        // Full HP is savedData.gold truncated to an int.
        castle.count = (int) MainActivity.savedData.gold;
    }

    /**
     * Half-open box test: a point on the min edge is inside, one on the max edge is not, so a box
     * from 0 to 10 contains 0 but not 10. An empty or inverted box always returns false.
     */
    public boolean containsPoint( float minX, float minY, float maxX, float maxY, float pointX, float pointY ) {
        return ( minX < maxX && minY < maxY && pointX >= minX && pointX < maxX && pointY >= minY && pointY < maxY );
    }

    /**
     * Boxes are given as x, y, width, height, and touching edges count as overlap: (0,0,10,10) and
     * (10,0,5,5) overlap because 0 + 10 >= 10.
     */
    public boolean rectsOverlap( float r1x, float r1y, float r1w, float r1h, float r2x, float r2y, float r2w, float r2h) {
        return( r1x + r1w >= r2x && r1x <= r2x + r2w &&
                r1y + r1h >= r2y && r1y <= r2y + r2h );
    }

    void loadSounds() {
        // Title music starts at construction and loops; it is released on victory or defeat and
        // recreated by playMusic or replaced by initEnemies.
        music = MediaPlayer.create(appContext, R.raw.vintage_party);
        music.setVolume(1.0f, 1.0f);
        music.setLooping(true);
        music.start();

        // Up to ten sounds can play at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        snowSoundId = soundPool.load(appContext, R.raw.snow, 1);

        // Six death sounds, one picked at random for each kill in updateEnemies.
        deathSoundIds = new int[6];
        deathSoundIds[0] = soundPool.load(appContext, R.raw.death_0, 1);
        deathSoundIds[1] = soundPool.load(appContext, R.raw.death_1, 1);
        deathSoundIds[2] = soundPool.load(appContext, R.raw.death_2, 1);
        deathSoundIds[3] = soundPool.load(appContext, R.raw.death_3, 1);
        deathSoundIds[4] = soundPool.load(appContext, R.raw.death_4, 1);
        deathSoundIds[5] = soundPool.load(appContext, R.raw.death_5, 1);

        lifeUpSoundId = soundPool.load(appContext, R.raw.upgrade_lifeup, 1);
        soldierSoundId = soundPool.load(appContext, R.raw.upgrade_soldier, 1);
        generalSoundId = soundPool.load(appContext, R.raw.upgrade_general, 1);
        coinSoundId = soundPool.load(appContext, R.raw.coin, 1);
        gameOverSoundId = soundPool.load(appContext, R.raw.game_over, 1);
        completeSoundId = soundPool.load(appContext, R.raw.complete, 1);
    }

    public void updateCoinDrop() {
        if (!coinDrop.finished) {
            // While falling, x moves at a constant speed and y speeds up each frame by
            // width·0.00015 plus up to 0.1; with width 1000 that adds 0.15 to 0.25 px per frame.
            coinDrop.positionX += coinDrop.velocityX;
            coinDrop.velocityY += random.nextFloat() * 0.1f + width * 0.00015f;
            coinDrop.positionY += coinDrop.velocityY;

            // Leaving the bottom marks the coin finished without setting lifetime, so lifetime is
            // still 0 and the next frame respawns it.
            if (coinDrop.positionY > height) {
                coinDrop.finished = true;
            }
        } else {
            // After a catch lifetime is 100 and drawCoinFloat subtracts 5 per frame, so it lands
            // exactly on 0 after 20 frames and the coin respawns.
            if (coinDrop.lifetime == 0) {
                resetCoinDrop();
            }
        }
    }

    public void aimHero() {
        // atan2(dy, dx) gives the angle in radians from hero to crosshair; with y growing
        // downward, a target above the hero gives a negative angle.
        hero.scale = Math.atan2(touchTarget.y - hero.top, touchTarget.x - hero.left);
    }

    public void updateEnemies() {
        // Number of live pool entries to scan: maxEnemies, or 1 on a boss level.
        int amount = bossLevel == false ? maxEnemies : 1;
        // A kill that clears the stage ends the pass, so no later kill pays or advances again.
        for (int i = 0; i < amount && playing; i++) {
            if (!enemies[i].killed) {

                // staggerTimer is set to 3 on each hit, and the enemy
                // neither drifts nor falls while it is above zero.
                if (enemies[i].staggerTimer > 0) {
                    enemies[i].staggerTimer--;
                }

                // movingLeft is the drift direction. Touching
                // either edge flips it inward.
                if (enemies[i].posX - enemyFrames[0].getWidth() / 2 < 0) {
                    enemies[i].movingLeft = false;
                }
                if (enemies[i].posX + enemyFrames[0].getWidth() / 2 > width) {
                    enemies[i].movingLeft = true;
                }
                if (enemies[i].movingLeft) {
                    if (enemies[i].staggerTimer == 0) {
                        // Drift step is a random 0 to bound−1 pixels where bound is
                        // (int)(width·0.003); width must be at least 334 so the bound is 1 or
                        // more, as Random.nextInt rejects 0. With width 1080 the step is 0 to 2
                        // px.
                        enemies[i].posX -= random.nextInt((int) (width * 0.003f));
                        enemies[i].moveCount++;
                        // Every 100 drift steps the direction is re-rolled at random, so enemies
                        // wander instead of sweeping edge to edge.
                        if (enemies[i].moveCount >= 100) {
                            enemies[i].movingLeft = random.nextBoolean();
                            enemies[i].moveCount = 0;
                        }
                    }
                } else {
                    if (enemies[i].staggerTimer == 0) {
                        enemies[i].posX += random.nextInt((int) (width * 0.003f));
                        enemies[i].moveCount++;
                        if (enemies[i].moveCount >= 100) {
                            enemies[i].movingLeft = random.nextBoolean();
                            enemies[i].moveCount = 0;
                        }
                    }
                }

                // fallSpeed is in pixels per frame. Once an enemy reaches 70% of the
                // height it stops and drains castle HP by world on every frame.
                if (enemies[i].posY < height * 0.7) {
                    if (enemies[i].staggerTimer == 0) {
                        enemies[i].posY += enemies[i].fallSpeed;
                    }
                } else {
                    // Enemies at the line drain together: three of them in world 2 take 6 HP per
                    // frame.
                    castle.count -= (world);
                }

                // At zero health the enemy is marked
                // killed and shows its gold label.
                if (enemies[i].health <= 0) {
                    // Kill effects: 15 frames of shake and one of six death sounds. A kill is
                    // found here on the frame after hitEnemyByHero or hitEnemyByTurret brought
                    // health to 0, since those run after this method.
                    shakeAmount = 15.0f;
                    int deathSoundIndex = random.nextInt(6);
                    soundPool.play(deathSoundIds[deathSoundIndex], 0.5f, 0.5f, 0, 0, 1.0f);
                    // The gold label fades out as this counts down, starting at 100
                    // and falling 5 per frame.
                    enemies[i].goldLabelTimer = 100;
                    // Reward added to savedData.kills: towerLevel per normal kill, 100 ×
                    // towerLevel for a boss, so a boss at towerLevel 5 pays 500.
                    MainActivity.savedData.kills += (bossLevel == false ? MainActivity.savedData.towerLevel : (100 * MainActivity.savedData.towerLevel));
                    enemies[i].killed = true;
                    killCount++;
                    // Checked after every kill; on a stage clear it sets playing to false, which
                    // ends this loop.
                    advanceStage();
                }
            }
        }
    }

    public void updateProjectiles() {
        // Only slots that are in flight move, meaning not spent and with no burst pending. x moves
        // before the stop test and y only when the test fails, so on the stopping frame only x
        // advances.
        int length = projectiles.length;
        for (int i = 0; i < length; i++) {
            if (projectiles[i].shotCount <= 0 && !projectiles[i].spent) {
                projectiles[i].posX += projectiles[i].velocityX;
                // The shot stops once it has risen above the target's y, then a 240-step burst
                // starts. A crosshair below the launch row at 80% of the height passes this test
                // on the first update, so the burst plays at launch.
                if (projectiles[i].cooldown > projectiles[i].posY) {
                    projectiles[i].spent = true;
                    projectiles[i].shotCount = 240;
                } else {
                    projectiles[i].posY += projectiles[i].velocityY;
                }

                // Leaving the screen spends the slot with shotCount left at 0, so no burst is
                // drawn.
                if (projectiles[i].posX < 0 || projectiles[i].posX > width ||
                        projectiles[i].posY < 0 || projectiles[i].posY > height) {
                    projectiles[i].spent = true;
                }
            }
        }
    }

    public void aimTurrets() {
        // Each turret faces the first live enemy in array order every frame; fireTurrets re-aims
        // at the nearest enemy when it shoots. With no live enemy, scale keeps its last value.
        int amount = bossLevel == false ? maxEnemies : 1;
        for (int i = 0; i < turrets.length; i++) {
            // Each turret faces the first enemy still on the field
            for (int j = 0; j < amount; j++) {
                if (!enemies[j].killed) {
                    turrets[i].scale = Math.atan2(enemies[j].posY - turrets[i].top, enemies[j].posX - turrets[i].left);
                    break;
                }
            }
        }
    }

    public void updateTurretProjectiles() {
        // Same movement and stop rules as updateProjectiles, applied to each turret's ring.
        for (int i = 0; i < turrets.length; i++) {
            int length = turretProjectiles[i].length;
            for (int j = 0; j < length; j++) {
                if (turretProjectiles[i][j].shotCount <= 0 && !turretProjectiles[i][j].spent) {
                    turretProjectiles[i][j].posX += turretProjectiles[i][j].velocityX;
                    if (turretProjectiles[i][j].cooldown > turretProjectiles[i][j].posY) {
                        turretProjectiles[i][j].spent = true;
                        turretProjectiles[i][j].shotCount = 240;
                    } else {
                        turretProjectiles[i][j].posY += turretProjectiles[i][j].velocityY;
                    }

                    if (turretProjectiles[i][j].posX < 0 || turretProjectiles[i][j].posX > width ||
                            turretProjectiles[i][j].posY < 0 || turretProjectiles[i][j].posY > height) {
                        turretProjectiles[i][j].spent = true;
                    }
                }
            }
        }
    }

    public void drawFrame(Canvas canvas) {
        // The shake and the crosshair jitter both translate the canvas; restore undoes them before
        // drawHud, so the HUD does not shake.
        canvas.save();
        if (shakeAmount > 0) {
            // Random offset in [−shake/2, shake/2) on each axis: at 15 the screen moves up to 7.5
            // px.
            canvas.translate((random.nextFloat() - 0.5f) * shakeAmount, (random.nextFloat() - 0.5f) * shakeAmount);
            shakeAmount -= 1;
        }
        // Limits drawing to the surface area in the shaken coordinates.
        canvas.clipRect(0.0f, 0.0f, width, height, Region.Op.INTERSECT);

        // Later draws cover earlier ones: background, corpses, live enemies, castle, projectiles,
        // hero and turrets, then coin and crosshair.
        drawBackground(canvas);

        if (playing) {
            drawDeadEnemies(canvas);
            drawEnemies(canvas);
        }

        drawCastle(canvas);

        if (playing) {
            drawProjectiles(canvas);
            drawTurretProjectiles(canvas);
        }
        drawHero(canvas);
        drawTurrets(canvas);

        if (playing) {
            drawCoinFloat(canvas);
            drawCrosshair(canvas);
        }

        canvas.restore();
        // Drawn after restore, so the HUD stays still during a shake.
        drawHud(canvas);

        // The upgrade menu appears only between stages with no victory or defeat banner counting
        // down.
        if (!playing && victoryTimer == 0 && defeatTimer == 0) {

            // A translucent dark panel behind the three upgrade cards, sized from the icon height
            // and font size; this Paint is allocated on every frame the menu shows.
            Paint availPointsPaint = new Paint();
            availPointsPaint.setARGB(128, 30, 30, 30);
            canvas.drawRect( 0,
                    0 + (height * 0.20f) - (generalIcon.getHeight()) - getResources().getDimensionPixelSize(R.dimen.myFontSize),
                    0 + width,
                    (height * 0.25f) + (generalIcon.getHeight()) + ((getResources().getDimensionPixelSize(R.dimen.myFontSize)) * 0.64f),
                    availPointsPaint);

            textFillPaint.setColor(getResources().getColor(R.color.gold));
            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
            textStrokePaint.setTextAlign(Paint.Align.CENTER);
            textFillPaint.setTextAlign(Paint.Align.CENTER);
            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.upgrade));
            // Text is drawn twice, outline paint then fill paint, giving outlined lettering; the
            // same pattern is used throughout.
            canvas.drawText(textBuffer.toString(), width / 2.0f, (height * 0.23f) - (generalIcon.getHeight() / 2.0f) - getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width / 2.0f, (height * 0.23f) - (generalIcon.getHeight() / 2.0f) - getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textFillPaint);

            // The burst's stroke width shrinks with the timer: at 30 it is 0.6 × font size,
            // falling to nothing as the timer reaches 0.
            if (generalFlashTimer > 0) {
                textFillPaint.setARGB(128, 253, 231, random.nextInt(256));
                textFillPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.02f * generalFlashTimer);
                drawStarBurst(width * 0.2f, height * 0.23f, canvas, textFillPaint);
                generalFlashTimer--;
            }
            canvas.drawBitmap(generalIcon, width * 0.2f - (generalIcon.getWidth() / 2.0f), (height * 0.23f) - (generalIcon.getHeight() / 2.0f), null);

            if (soldierFlashTimer > 0) {
                textFillPaint.setARGB(128, 253, 231, random.nextInt(256));
                textFillPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.02f * soldierFlashTimer);
                drawStarBurst(width * 0.5f, height * 0.23f, canvas, textFillPaint);
                soldierFlashTimer--;
            }
            canvas.drawBitmap(soldierIcon, width * 0.5f - (soldierIcon.getWidth() / 2.0f), (height * 0.23f) - (soldierIcon.getHeight() / 2.0f), null);

            if (lifeFlashTimer > 0) {
                textFillPaint.setARGB(128, 253, 231, random.nextInt(256));
                textFillPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.02f * lifeFlashTimer);
                drawStarBurst(width * 0.8f, height * 0.23f, canvas, textFillPaint);
                lifeFlashTimer--;
            }
            canvas.drawBitmap(lifeUpIcon, width * 0.80f - (lifeUpIcon.getWidth() / 2.0f), (height * 0.23f) - (lifeUpIcon.getHeight() / 2.0f), null);

            textFillPaint.setColor(getResources().getColor(R.color.white));
            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.7f);
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.7f);

            textBuffer.setLength(0);
            // The general card shows savedData.level, which hitEnemyByHero uses as damage per hit.
            textBuffer.append("LV.").append(MainActivity.savedData.level).append("  ").append(appContext.getString(R.string.general));
            canvas.drawText(textBuffer.toString(), width * 0.20f, (height * 0.23f) - (generalIcon.getHeight() * 0.9f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 2.0f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width * 0.20f, (height * 0.23f) - (generalIcon.getHeight() * 0.9f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 2.0f, textFillPaint);

            textBuffer.setLength(0);
            // The soldier card shows savedData.stageNumber, which hitEnemyByTurret uses as damage
            // per hit.
            textBuffer.append("LV.").append(MainActivity.savedData.stageNumber).append("  ").append(appContext.getString(R.string.soldier));
            canvas.drawText(textBuffer.toString(), width * 0.5f, (height * 0.23f) - (soldierIcon.getHeight() * 0.9f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 2.0f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width * 0.5f, (height * 0.23f) - (soldierIcon.getHeight() * 0.9f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 2.0f, textFillPaint);

            textBuffer.setLength(0);
            // Life-up level is derived from full HP: savedData.gold 3000 shows LV.1, and 3300
            // shows LV.4, since each purchase adds 100.
            textBuffer.append("LV.").append((int)((MainActivity.savedData.gold - 3000.0f) / 100.0f) + 1).append("  ").append(appContext.getString(R.string.life_up));
            canvas.drawText(textBuffer.toString(), width * 0.80f, (height * 0.23f) - (lifeUpIcon.getHeight() * 0.9f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 2.0f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width * 0.80f, (height * 0.23f) - (lifeUpIcon.getHeight() * 0.9f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 2.0f, textFillPaint);


            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.5f);
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.5f);
            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.power)).append("  ").append(MainActivity.savedData.level).append("  →  ").append(MainActivity.savedData.level + 1);
            canvas.drawText(textBuffer.toString(), width * 0.20f, (height * 0.23f) + (generalIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 1.5f, textFillPaint);

            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.power)).append("  ").append(MainActivity.savedData.stageNumber).append("  →  ").append(MainActivity.savedData.stageNumber + 1);
            canvas.drawText(textBuffer.toString(), width * 0.50f, (height * 0.23f) + (soldierIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 1.5f, textFillPaint);

            textBuffer.setLength(0);
            // Shows current full HP and the value after one more life-up, 100 higher.
            textBuffer.append(appContext.getString(R.string.hp)).append("  ").append((int)MainActivity.savedData.gold).append("  →  ").append((int)(MainActivity.savedData.gold + 100.0f));
            canvas.drawText(textBuffer.toString(), width * 0.80f, (height * 0.23f) + (lifeUpIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) / 1.5f, textFillPaint);

            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.7f);
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.7f);
            textBuffer.setLength(0);
            // Upgrade cost is the current level squared: level 4 costs 16. The price turns gold
            // when savedData.kills covers it and cloud otherwise, matching the checks in
            // onTouchEvent.
            int goldReq = (MainActivity.savedData.level * MainActivity.savedData.level);
            textBuffer.append(goldReq).append(appContext.getString(R.string.gold));
            textFillPaint.setColor(MainActivity.savedData.kills >= goldReq ? getResources().getColor(R.color.gold) : getResources().getColor(R.color.cloud));
            canvas.drawText(textBuffer.toString(), width * 0.20f, (height * 0.23f) + (generalIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width * 0.20f, (height * 0.23f) + (generalIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textFillPaint);

            textBuffer.setLength(0);
            goldReq = (MainActivity.savedData.stageNumber * MainActivity.savedData.stageNumber);
            textBuffer.append(goldReq).append(appContext.getString(R.string.gold));
            textFillPaint.setColor(MainActivity.savedData.kills >= goldReq ? getResources().getColor(R.color.gold) : getResources().getColor(R.color.cloud));
            canvas.drawText(textBuffer.toString(), width * 0.50f, (height * 0.23f) + (soldierIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width * 0.50f, (height * 0.23f) + (soldierIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textFillPaint);

            textBuffer.setLength(0);
            // Life-up costs a tenth of full HP: at 3000 it costs 300.
            textBuffer.append((int)(MainActivity.savedData.gold / 10.0f)).append(appContext.getString(R.string.gold));
            textFillPaint.setColor(MainActivity.savedData.kills >= (int)(MainActivity.savedData.gold / 10.0f) ? getResources().getColor(R.color.gold) : getResources().getColor(R.color.cloud));
            canvas.drawText(textBuffer.toString(), width * 0.80f, (height * 0.23f) + (lifeUpIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width * 0.80f, (height * 0.23f) + (lifeUpIcon.getHeight() / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.5f, textFillPaint);

            // Start button centered on the surface; onTouchEvent tests the same rectangle.
            canvas.drawBitmap(startButton, (width - startButton.getWidth()) / 2.0f, (height - startButton.getHeight()) / 2.0f, null);

            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
            textStrokePaint.setColor(getResources().getColor(R.color.black));
            textFillPaint.setColor(getResources().getColor(R.color.sunflower));
            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.how_to));
            canvas.drawText(textBuffer.toString(), width / 2.0f, (height / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 5.5f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width / 2.0f, (height / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 5.5f, textFillPaint);
            textStrokePaint.setColor(getResources().getColor(R.color.black));
            textFillPaint.setColor(getResources().getColor(R.color.white));
            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.how_to_detail));
            canvas.drawText(textBuffer.toString(), width / 2.0f, (height / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 7.0f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width / 2.0f, (height / 2.0f) + getResources().getDimensionPixelSize(R.dimen.myFontSize) * 7.0f, textFillPaint);
        }
    }

    void playMusic() {
        // Creates a new looping title player; drawHud calls it when a banner timer reaches 1,
        // after music was released at the end of the stage.
        music = MediaPlayer.create(appContext, R.raw.vintage_party);
        music.setVolume(1.0f, 1.0f);
        music.setLooping(true);
        music.start();
    }

    public void resetCoinDrop() {
        // Spawn x lies in [coin width, width − coin width): with width 1000 and a 100 px coin,
        // from 100 to 899.
        coinDrop.positionX = coinImage.getWidth() + random.nextInt(width - coinImage.getWidth() * 2);
        // Starts one coin height above the top edge.
        coinDrop.positionY = -coinImage.getHeight();
        // Drift points toward the center: the left half gets +1 or +2, the right half −2 or −1,
        // times width·0.002. With width 1000 that is 2 or 4 px per frame.
        coinDrop.velocityX = (coinDrop.positionX < (width / 2.0f) ? random.nextInt(2) + 1 : random.nextInt(2) - 2) * 0.002f * width;
        coinDrop.velocityY = 0;
        coinDrop.lifetime = 0;
        coinDrop.finished = false;
    }

    public void fireHeroProjectile() {
        // Only the next ring slot is checked; if it is still in flight, this tick fires nothing. A
        // slot whose burst is still playing counts as spent and is reused, which ends that burst.
        if (projectiles[nextProjectile].spent) {
            hero.scale = Math.atan2(touchTarget.y - hero.top, touchTarget.x - hero.left);
            projectiles[nextProjectile].posX = hero.left;
            // Shots leave from the hero's x at 80% of the height.
            projectiles[nextProjectile].posY = height * 0.8f;
            // Speed is 2.1% of the width per frame along the aim angle: 21 px per frame with width
            // 1000.
            projectiles[nextProjectile].velocityX = (float) (width * 0.021f * Math.cos(hero.scale));
            projectiles[nextProjectile].velocityY = (float)(width * 0.021f * Math.sin(hero.scale));
            // The crosshair position at fire time is saved; cooldown becomes the stop line in
            // updateProjectiles.
            projectiles[nextProjectile].fireRate = touchTarget.x;
            projectiles[nextProjectile].cooldown = touchTarget.y;
            projectiles[nextProjectile].shotCount = 0;
            projectiles[nextProjectile].spent = false;

            // Ten burst particle speeds, each random in [(int)(width·0.002), that + 9]: with width
            // 1000, 2 to 11.
            projectiles[nextProjectile].upgradeLevels = new int[10];
            for (int i = 0; i < 10; i++) {
                projectiles[nextProjectile].upgradeLevels[i] = random.nextInt(10) + ((int)(width * 0.002f));
            }

            nextProjectile++;
            nextProjectile %= projectiles.length;
        }
    }

    public void fireTurrets() {
        for (int i = 0; i < turrets.length; i++) {
            if (turretProjectiles[i][nextTurretProjectile[i]].spent) {

                // Finds the nearest live enemy by straight-line distance. Enemies 9999 px or
                // farther are never chosen, and with no live enemy the index stays 0, so the
                // turret fires at enemy 0's position.
                float minDistance = 9999;
                int closestEnemyIndex = 0;
                for (int j = 0; j < enemies.length; j++) {
                    if (!enemies[j].killed) {
                        float distance = distance(turrets[i].left, turrets[i].top, enemies[j].posX, enemies[j].posY);
                        if (distance < minDistance) {
                            minDistance = distance;
                            closestEnemyIndex = j;
                        }
                    }
                }

                turrets[i].scale = Math.atan2(enemies[closestEnemyIndex].posY - turrets[i].top, enemies[closestEnemyIndex].posX - turrets[i].left);
                turretProjectiles[i][nextTurretProjectile[i]].posX = turrets[i].left;
                // Turret shots leave from 85% of the height at the same speed as hero shots.
                turretProjectiles[i][nextTurretProjectile[i]].posY = height * 0.85f;
                turretProjectiles[i][nextTurretProjectile[i]].velocityX = (float) (width * 0.021f * Math.cos(turrets[i].scale));
                turretProjectiles[i][nextTurretProjectile[i]].velocityY = (float)(width * 0.021f * Math.sin(turrets[i].scale));
                // The stop line is the enemy's y at fire time; the shot does not follow the enemy
                // afterward.
                turretProjectiles[i][nextTurretProjectile[i]].fireRate = enemies[closestEnemyIndex].posX;
                turretProjectiles[i][nextTurretProjectile[i]].cooldown = enemies[closestEnemyIndex].posY;
                turretProjectiles[i][nextTurretProjectile[i]].shotCount = 0;
                turretProjectiles[i][nextTurretProjectile[i]].spent = false;

                turretProjectiles[i][nextTurretProjectile[i]].upgradeLevels = new int[10];
                for (int j = 0; j < 10; j++) {
                    turretProjectiles[i][nextTurretProjectile[i]].upgradeLevels[j] = random.nextInt(10) + ((int)(width * 0.002f));
                }

                nextTurretProjectile[i]++;
                nextTurretProjectile[i] %= turretProjectiles[i].length;
            }
        }
    }

    void collectCoinDrop() {
        // Half sizes turn each center position into a top-left corner for rectsOverlap.
        float coin1X = (coinImage.getWidth() / 2f);
        float coin1Y = (coinImage.getHeight() / 2f);
        float coin2X = (targetImage.getWidth() / 2f);
        float coin2Y = (targetImage.getHeight() / 2f);
        if (rectsOverlap(coinDrop.positionX - coin1X, coinDrop.positionY - coin1Y, coinImage.getWidth(), coinImage.getHeight(),
                touchTarget.x - coin2X, touchTarget.y - coin2Y, targetImage.getWidth(), targetImage.getHeight())) {
            // The finished check makes the coin pay out only once, until it respawns.
            if (!coinDrop.finished) {
                // A caught coin pays towerLevel into savedData.kills and starts the 100-step label
                // countdown.
                MainActivity.savedData.kills += (MainActivity.savedData.towerLevel);
                coinDrop.lifetime = 100;
                coinDrop.finished = true;
                soundPool.play(coinSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
            }
        }
    }

    /**
     * Called after each kill. A boss level clears on its first kill, a normal stage when killCount
     * reaches maxEnemies. Either way it releases the music, starts a 100-frame victory banner,
     * raises towerLevel, recomputes world and stage, refills the castle, stops play, and reloads
     * the enemy sprites at the new size on another thread.
     */
    public void advanceStage() {
        if (bossLevel) {
            if (killCount == 1) {
                // music stays null until drawHud calls playMusic as victoryTimer reaches 1.
                music.release();
                music = null;
                victoryTimer = 100;
                soundPool.play(completeSoundId, 0.3f, 0.3f, 0, 0, 1.0f);
                MainActivity.savedData.towerLevel++;
                killCount = 0;
                // The same mapping as in onPreExecute.
                world = (MainActivity.savedData.towerLevel - 1) / 5 + 1;
                // After a boss it is always stage 1 of the next
                // world.
                stage = (MainActivity.savedData.towerLevel - 1) % 5 + 1;
                // A boss clear always moves on to a normal stage.
                bossLevel = false;
                resetCastle();

                playing = false;

                // Re-decodes enemy and corpse sprites sized for the new world and stage while the
                // banner shows; the thread is not joined, and initEnemies reads enemyFrames only
                // after Start is touched.
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;

                        int i;
                        final Bitmap b = BitmapFactory.decodeResource(appContext.getResources(),
                                enemyIds[(world - 1) % enemyIds.length],
                                options);
                        if (b != null) {
                            for (i = 0; i < 4; i++) {
                                float mapScale = bossLevel == false ? (width / 12 + (int) (width * 0.02f * (stage))) : (width / 6 + (int) (width * 0.2f));
                                Bitmap mapFrame = Bitmap.createScaledBitmap(b, (int) mapScale, (int) (b.getHeight() / (b.getWidth() / mapScale * (1.0f + i * 0.1f))), true);
                                enemyFrames[i] = mapFrame.copy(mapFrame.getConfig(), true);
                            }

                            b.recycle();
                            System.gc();
                        }

                        for (i = 0; i < deadEnemyFrames.length; i++) {
                            final Bitmap deadEnemyImage = BitmapFactory.decodeResource(appContext.getResources(),
                                    deadEnemyIds[i],
                                    options);
                            if (deadEnemyImage != null) {
                                float enemyScale = bossLevel == false ? (width / 12 + (int) (width * 0.02f * (stage))) : (width / 6 + (int) (width * 0.2f));
                                // Sized as in the loader, with a float scale.
                                Bitmap enemyFrame = Bitmap.createScaledBitmap(deadEnemyImage, (int) enemyScale, (int) (deadEnemyImage.getHeight() / (deadEnemyImage.getWidth() / enemyScale)), true);
                                deadEnemyFrames[i] = enemyFrame.copy(enemyFrame.getConfig(), true);
                            }
                        }
                    }
                });
                t.start();

                // After a boss clear, an ad is shown on the UI thread when IntroActivity.adManager
                // exists.
                if (IntroActivity.adManager != null) {
                    ((Activity) appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IntroActivity.adManager.showAd((Activity) appContext);
                        }
                    });
                }
            }
        } else if (killCount >= maxEnemies) {
            music.release();
            music = null;
            victoryTimer = 100;
            soundPool.play(completeSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
            MainActivity.savedData.towerLevel++;
            killCount = 0;
            world = (MainActivity.savedData.towerLevel - 1) / 5 + 1;
            stage = (MainActivity.savedData.towerLevel - 1) % 5 + 1;
            resetCastle();

            // Clearing stage 4 moves to stage 5, so bossLevel is set before the reload thread
            // reads it and sizes the sprites for a boss.
            if (stage == 5) {
                bossLevel = true;
            }

            playing = false;

            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;

                    int i;
                    final Bitmap b = BitmapFactory.decodeResource(appContext.getResources(),
                            enemyIds[(world - 1) % enemyIds.length],
                            options);
                    if (b != null) {
                        for (i = 0; i < 4; i++) {
                            float mapScale = bossLevel == false ? (width / 12 + (int) (width * 0.02f * (stage))) : (width / 6 + (int) (width * 0.2f));
                            Bitmap mapFrame = Bitmap.createScaledBitmap(b, (int) mapScale, (int) (b.getHeight() / (b.getWidth() / mapScale * (1.0f + i * 0.1f))), true);
                            enemyFrames[i] = mapFrame.copy(mapFrame.getConfig(), true);
                        }

                        b.recycle();
                        System.gc();
                    }

                    for (i = 0; i < deadEnemyFrames.length; i++) {
                        final Bitmap deadEnemyImage = BitmapFactory.decodeResource(appContext.getResources(),
                                deadEnemyIds[i],
                                options);
                        if (deadEnemyImage != null) {
                            float enemyScale = bossLevel == false ? (width / 12 + (int) (width * 0.02f * (stage))) : (width / 6 + (int) (width * 0.2f));
                            Bitmap enemyFrame = Bitmap.createScaledBitmap(deadEnemyImage, (int) enemyScale, (int) (deadEnemyImage.getHeight() / (deadEnemyImage.getWidth() / enemyScale)), true);
                            deadEnemyFrames[i] = enemyFrame.copy(enemyFrame.getConfig(), true);
                        }
                    }
                }
            });
            t.start();
        }
    }

    void hitEnemyByHero() {
        int amount = bossLevel == false ? maxEnemies : 1;
        for (int i = 0; i < projectiles.length; i++) {
            if (!projectiles[i].spent) {
                for (int j = 0; j < amount; j++) {
                    // Maps the frame phase in [0, 7) to a ping-pong index 0,1,2,3,2,1,0: phase 4.5
                    // gives (int)1.5 = 1, and phase 6.5 gives (int)−0.5 = 0.
                    int imageIndex = (int) ((enemies[j].frame <= 3 ? enemies[j].frame : 6 - enemies[j].frame));
                    // Enemies still entirely above the top edge cannot be hit.
                    if (enemies[j].posY + enemyFrames[imageIndex].getHeight() / 2 < 0) {
                        continue;
                    }
                    float halfX = (enemyFrames[imageIndex].getWidth() / 2f);
                    float halfY = (enemyFrames[imageIndex].getHeight() / 2f);
                    // Hit when the projectile's center lies inside the enemy's current frame box,
                    // centered on posX and posY.
                    if (containsPoint(enemies[j].posX - halfX, enemies[j].posY - halfY, enemies[j].posX + halfX, enemies[j].posY + halfY, projectiles[i].posX, projectiles[i].posY)) {
                        // The health test stops killed enemies from absorbing shots. Once a shot
                        // hits it is spent, so one projectile damages at most one enemy, and the
                        // lowest matching index wins.
                        if (!projectiles[i].spent && enemies[j].health > 0) {
                            enemies[j].staggerTimer = 3;
                            projectiles[i].spent = true;
                            projectiles[i].shotCount = 240;
                            // Damage is clamped so health never goes below 0: health 7 hit for 10
                            // becomes 0.
                            if (enemies[j].health - MainActivity.savedData.level >= 0) {
                                enemies[j].health -= MainActivity.savedData.level;
                            } else {
                                enemies[j].health = 0;
                            }

                            // Damage labels share one ring index across all enemies
                            enemies[j].bullets[Bullet.nextIndex].lifetime = 30;
                            enemies[j].bullets[Bullet.nextIndex].posX = projectiles[i].posX;
                            enemies[j].bullets[Bullet.nextIndex].posY = projectiles[i].posY - halfY;
                            enemies[j].bullets[Bullet.nextIndex].damage = MainActivity.savedData.level;
                            // Damage labels fly out with x speed −3 to 3 and y speed −10 to −5,
                            // each times width·0.002; with width 1000 that is −6 to 6 and −20 to
                            // −10 px per frame, so they start upward.
                            enemies[j].bullets[Bullet.nextIndex].velX = (random.nextInt(7) - 3);
                            enemies[j].bullets[Bullet.nextIndex].velX *= width * 0.002f;
                            enemies[j].bullets[Bullet.nextIndex].velY = (random.nextInt(6) - 10);
                            enemies[j].bullets[Bullet.nextIndex].velY *= width * 0.002f;

                            // Wraps with this enemy's bullets length while the index itself is
                            // shared, so every enemy's label array needs the same length.
                            Bullet.nextIndex = (Bullet.nextIndex + 1) % enemies[j].bullets.length;

                            soundPool.play(snowSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same hit rules as hitEnemyByHero, for every turret slot, with savedData.stageNumber as the
     * damage.
     */
    void hitEnemyByTurret() {
        int amount = bossLevel == false ? maxEnemies : 1;
        for (int i = 0; i < turrets.length; i++) {
            for (int j = 0; j < turretProjectiles[i].length; j++) {
                if (!turretProjectiles[i][j].spent) {
                    for (int k = 0; k < amount; k++) {
                        int imageIndex = (int) ((enemies[k].frame <= 3 ? enemies[k].frame : 6 - enemies[k].frame));
                        if (enemies[k].posY + enemyFrames[imageIndex].getHeight() / 2 < 0) {
                            continue;
                        }
                        float halfX = (enemyFrames[imageIndex].getWidth() / 2f);
                        float halfY = (enemyFrames[imageIndex].getHeight() / 2f);
                        if (containsPoint(enemies[k].posX - halfX, enemies[k].posY - halfY, enemies[k].posX + halfX, enemies[k].posY + halfY, turretProjectiles[i][j].posX, turretProjectiles[i][j].posY)) {
                            if (!turretProjectiles[i][j].spent && enemies[k].health > 0) {
                                enemies[k].staggerTimer = 3;
                                turretProjectiles[i][j].spent = true;
                                turretProjectiles[i][j].shotCount = 240;

                                if (enemies[k].health - MainActivity.savedData.stageNumber >= 0) {
                                    enemies[k].health -= MainActivity.savedData.stageNumber;
                                } else {
                                    enemies[k].health = 0;
                                }

                                enemies[k].bullets[Bullet.nextIndex].lifetime = 30;
                                enemies[k].bullets[Bullet.nextIndex].posX = turretProjectiles[i][j].posX;
                                enemies[k].bullets[Bullet.nextIndex].posY = turretProjectiles[i][j].posY - halfY;
                                enemies[k].bullets[Bullet.nextIndex].damage = MainActivity.savedData.stageNumber;
                                enemies[k].bullets[Bullet.nextIndex].velX = (random.nextInt(7) - 3);
                                enemies[k].bullets[Bullet.nextIndex].velX *= width * 0.002f;
                                enemies[k].bullets[Bullet.nextIndex].velY = (random.nextInt(6) - 10);
                                enemies[k].bullets[Bullet.nextIndex].velY *= width * 0.002f;

                                Bullet.nextIndex = (Bullet.nextIndex + 1) % enemies[k].bullets.length;

                                soundPool.play(snowSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
                            }
                        }
                    }
                }
            }
        }
    }

    void drawBackground(Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
    }

    void drawCoinFloat(Canvas canvas) {
        float coinX = coinDrop.positionX;
        float coinY = coinDrop.positionY;
        // After a catch the coin is replaced by a label that rises width·0.0015 px for each step
        // lifetime has fallen from 100: with width 1000 and lifetime 50, 75 px above the catch
        // point.
        if (coinDrop.lifetime > 0) {
            textFillPaint.setColor(getResources().getColor(R.color.gold));
            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
            textStrokePaint.setTextAlign(Paint.Align.CENTER);
            textFillPaint.setTextAlign(Paint.Align.CENTER);

            // Fades over the last frames, with alpha equal to lifetime: 25, 20, 15, 10, 5.
            if (coinDrop.lifetime < 30) {
                textStrokePaint.setAlpha(coinDrop.lifetime);
                textFillPaint.setAlpha(coinDrop.lifetime);
            }

            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.gold)).append(" +").append(MainActivity.savedData.towerLevel);
            canvas.drawText(textBuffer.toString(), coinX, (coinY) - (width * 0.0015f) * (100 - coinDrop.lifetime), textStrokePaint);
            canvas.drawText(textBuffer.toString(), coinX, (coinY) - (width * 0.0015f) * (100 - coinDrop.lifetime), textFillPaint);

            // The text paints are shared by every draw method, so full opacity is restored after
            // the fade.
            textStrokePaint.setAlpha(255);
            textFillPaint.setAlpha(255);

            coinDrop.lifetime -= 5;
        } else {
            canvas.drawBitmap(coinImage, coinX, coinY, null);
        }
    }

    void drawDeadEnemies(Canvas canvas) {
        int amount = bossLevel == false ? maxEnemies : 1;
        for (int i = 0; i < amount; i++) {
            if (enemies[i].killed) {

                float enemyX = enemies[i].posX;
                float enemyY = enemies[i].posY;

                // Corpse images cycle by pool index, so neighboring enemies leave different
                // corpses; each is centered on where the enemy died.
                canvas.drawBitmap(deadEnemyFrames[i % deadEnemyIds.length], enemyX - (deadEnemyFrames[i % deadEnemyIds.length].getWidth() / 2f), enemyY - (deadEnemyFrames[i % deadEnemyIds.length].getHeight() / 2f), null);
            }
        }
    }

    void drawHero(Canvas canvas) {
        // Same ping-pong frame index as the enemies; the phase then advances by a random 0 to 0.67
        // per frame, wrapping at 7.
        int imageIndex = (int) (hero.right <= 3 ? hero.right : 6 - hero.right);
        int offset = heroFrames[0].getHeight() - heroFrames[imageIndex].getHeight();
        // hero.top is reset every frame to 80% of the height, so it follows a change in surface
        // size.
        hero.top = height * 0.8f;
        canvas.drawBitmap(heroFrames[imageIndex], hero.left - (heroFrames[0].getWidth() / 2f), hero.top - (heroFrames[imageIndex].getHeight() / 2f) + offset, null);
        hero.right = (hero.right + random.nextFloat() / 1.5f) % 7;
    }

    void drawEnemies(Canvas canvas) {
        int amount = bossLevel == false ? maxEnemies : 1;
        for (int i = 0; i < amount; i++) {
            if (!enemies[i].killed) {
                int imageIndex = (int) ((enemies[i].frame <= 3 ? enemies[i].frame : 6 - enemies[i].frame));
                float enemyX = enemies[i].posX;
                float enemyY = enemies[i].posY;
                // While staggered the sprite is tinted with a MULTIPLY color filter; otherwise the
                // filter is cleared. New filter objects are created for each staggered enemy on
                // every frame.
                spritePaint.setColorFilter(enemies[i].staggerTimer > 0 ? (enemies[i].staggerTimer % 5 == 0 ? new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY) : new PorterDuffColorFilter(getResources().getColor(R.color.pomeGranate), PorterDuff.Mode.MULTIPLY)) : null);
                canvas.drawBitmap(enemyFrames[imageIndex], enemyX - (enemyFrames[imageIndex].getWidth() / 2f), enemyY - (enemyFrames[imageIndex].getHeight() / 2f), spritePaint);

                float left = (enemyX - (enemyFrames[imageIndex].getWidth() / 2f));
                float top = (enemyY - (enemyFrames[imageIndex].getHeight() / 2f));
                borderPaint.setColor(getResources().getColor(R.color.pomeGranate));
                borderPaint.setStyle(Paint.Style.FILL);
                // Health bar 13 px tall, from 16 to 3 px above the sprite: a red background, a
                // gold fill at the health fraction, then a dark gray outline.
                canvas.drawRect(left,
                        top - 16,
                        left + enemyFrames[imageIndex].getWidth(), top - 3, borderPaint);
                canvas.drawRect(left,
                        top - 16,
                        left + enemyFrames[imageIndex].getWidth() * (float) (enemies[i].health / enemies[i].maxHealth),
                        top - 3, goldBarPaint);
                borderPaint.setColor(getResources().getColor(R.color.darkGray));
                borderPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left,
                        top - 16,
                        left + enemyFrames[imageIndex].getWidth(), top - 3, borderPaint);

                textFillPaint.setColor(getResources().getColor(R.color.white));
                textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.6f);
                textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.6f);
                textStrokePaint.setTextAlign(Paint.Align.CENTER);
                textFillPaint.setTextAlign(Paint.Align.CENTER);
                textBuffer.setLength(0);
                // The health number is drawn at the right end of the gold fill.
                textBuffer.append(enemies[i].health);
                canvas.drawText(textBuffer.toString(), left + enemyFrames[imageIndex].getWidth() * (float) (enemies[i].health / enemies[i].maxHealth), top, textStrokePaint);
                canvas.drawText(textBuffer.toString(), left + enemyFrames[imageIndex].getWidth() * (float) (enemies[i].health / enemies[i].maxHealth), top, textFillPaint);

                // Staggered enemies animate at 1 phase step per frame, others at 0.3, wrapping at
                // 7.
                enemies[i].frame += (enemies[i].staggerTimer > 0 ? 1 : 0.3f);
                enemies[i].frame %= 7;
            }
        }

        // A second pass, so labels are drawn over every enemy sprite rather than under later ones.
        for (int i = 0; i < amount; i++) {
            for (int j = 0; j < enemies[i].bullets.length; j++) {
                // lifetime is the damage label's remaining life in frames, starting at 30.
                // Labels keep drawing even after their enemy is killed.
                if (enemies[i].bullets[j].lifetime > 0) {
                    textFillPaint.setColor(getResources().getColor(R.color.carrot));

                    textBuffer.setLength(0);
                    textBuffer.append("-").append(enemies[i].bullets[j].damage);
                    // Labels move first, then gravity of width·0.001 per frame bends them back
                    // down.
                    enemies[i].bullets[j].posX += enemies[i].bullets[j].velX;
                    enemies[i].bullets[j].posY += enemies[i].bullets[j].velY;
                    enemies[i].bullets[j].velY += width * 0.001f;

                    canvas.drawText(textBuffer.toString(), enemies[i].bullets[j].posX, enemies[i].bullets[j].posY, textStrokePaint);
                    canvas.drawText(textBuffer.toString(), enemies[i].bullets[j].posX, enemies[i].bullets[j].posY, textFillPaint);

                    enemies[i].bullets[j].lifetime--;
                }
            }

            // Gold label for killed enemies while its countdown is positive.
            if (enemies[i].killed && enemies[i].goldLabelTimer > 0) {
                textFillPaint.setColor(getResources().getColor(R.color.gold));
                textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
                textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
                textStrokePaint.setTextAlign(Paint.Align.CENTER);
                textFillPaint.setTextAlign(Paint.Align.CENTER);

                if (enemies[i].goldLabelTimer < 30) {
                    textStrokePaint.setAlpha(enemies[i].goldLabelTimer);
                    textFillPaint.setAlpha(enemies[i].goldLabelTimer);
                }

                textBuffer.setLength(0);
                // The label shows towerLevel, or 40 × towerLevel on a boss level.
                textBuffer.append(appContext.getString(R.string.gold)).append(" +").append((bossLevel ? (MainActivity.savedData.towerLevel * 40) : (MainActivity.savedData.towerLevel)));
                canvas.drawText(textBuffer.toString(), enemies[i].posX, (enemies[i].posY) - (width * 0.0015f) * (100 - enemies[i].goldLabelTimer), textStrokePaint);
                canvas.drawText(textBuffer.toString(), enemies[i].posX, (enemies[i].posY) - (width * 0.0015f) * (100 - enemies[i].goldLabelTimer), textFillPaint);

                textStrokePaint.setAlpha(255);
                textFillPaint.setAlpha(255);

                enemies[i].goldLabelTimer -= 5;
            }
        }
    }

    void drawProjectiles(Canvas canvas) {
        // In-flight shots are drawn centered on their position.
        for (int i = 0, length = projectiles.length; i < length; i++) {
            if (!projectiles[i].spent) {
                canvas.drawBitmap(projectileImage, projectiles[i].posX - (projectileImage.getWidth() / 2f), projectiles[i].posY - (projectileImage.getHeight() / 2f), null);
            }
        }

        // The burst counts shotCount from 240 down by 4, so it lasts 60 frames, and alpha equals
        // shotCount below 120. Ten squares fly out at 36° steps to radius width·0.0001·speed·(240
        // − shotCount): with width 1000, speed 5 and shotCount 120, that is 60 px.
        for (int i = 0, length = projectiles.length; i < length; i++) {
            if (projectiles[i].spent && projectiles[i].shotCount > 0) {
                projectiles[i].shotCount -= 4;

                for (int j = 0; j < 10; j++) {
                    particlePaint.setColor(j % 2 == 0 ? getResources().getColor(R.color.cloud) : getResources().getColor(R.color.white));

                    if (projectiles[i].shotCount < 120) {
                        particlePaint.setAlpha(projectiles[i].shotCount);
                    }
                    float offsetX = (float) ((projectiles[i].posX + (width * 0.0001f * projectiles[i].upgradeLevels[j] * (240 - projectiles[i].shotCount) * Math.cos(Math.toRadians(j * 36)))));
                    float offsetY = (float) ((projectiles[i].posY + (width * 0.0001f * projectiles[i].upgradeLevels[j] * (240 - projectiles[i].shotCount) * Math.sin(Math.toRadians(j * 36)))));
                    // Burst squares are a fixed 10 px, not scaled to the surface.
                    canvas.drawRect(offsetX, offsetY, offsetX + 10, offsetY + 10, particlePaint);
                }
            }
        }
    }

    void drawTurretProjectiles(Canvas canvas) {
        for (int i = 0; i < turrets.length; i++) {
            int length = turretProjectiles[i].length;
            for (int j = 0; j < length; j++) {
                if (!turretProjectiles[i][j].spent) {
                    canvas.drawBitmap(turretProjectileImage, turretProjectiles[i][j].posX - (turretProjectileImage.getWidth() / 2f), turretProjectiles[i][j].posY - (turretProjectileImage.getHeight() / 2f), null);
                }
            }

            for (int j = 0; j < length; j++) {
                if (turretProjectiles[i][j].spent && turretProjectiles[i][j].shotCount > 0) {
                    turretProjectiles[i][j].shotCount -= 4;

                    for (int k = 0; k < 10; k++) {
                        particlePaint.setColor(k % 2 == 0 ? getResources().getColor(R.color.cloud) : getResources().getColor(R.color.white));

                        if (turretProjectiles[i][j].shotCount < 120) {
                            particlePaint.setAlpha(turretProjectiles[i][j].shotCount);
                        }
                        float offsetX = (float) ((turretProjectiles[i][j].posX + (width * 0.0001f * turretProjectiles[i][j].upgradeLevels[k] * (240 - turretProjectiles[i][j].shotCount) * Math.cos(Math.toRadians(k * 36)))));
                        float offsetY = (float) ((turretProjectiles[i][j].posY + (width * 0.0001f * turretProjectiles[i][j].upgradeLevels[k] * (240 - turretProjectiles[i][j].shotCount) * Math.sin(Math.toRadians(k * 36)))));
                        canvas.drawRect(offsetX, offsetY, offsetX + 10, offsetY + 10, particlePaint);
                    }
                }
            }
        }
    }

    void drawTurrets(Canvas canvas) {
        for (int i = 0, length = turrets.length; i < length; i++) {
            int imageIndex = (int) (turrets[i].right <= 3 ? turrets[i].right : 6 - turrets[i].right);
            int offset = soldierFrames[0].getHeight() - soldierFrames[imageIndex].getHeight();
            turrets[i].top = height * 0.85f;
            float drawX = turrets[i].left - (soldierFrames[0].getWidth() / 2f);
            float drawY = turrets[i].top - (soldierFrames[imageIndex].getHeight() / 2f);
            // Each turret's phase advances by its own random amount, so the soldiers bob out of
            // step.
            turrets[i].right = (turrets[i].right + random.nextFloat() / 1.5f) % 7;
            canvas.drawBitmap(soldierFrames[imageIndex],
                    drawX,
                    drawY + offset,
                    null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only down and move actions are handled; every other action falls through and is still
        // consumed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                if (playing) {
                    // During play a press only remembers the pointer; the crosshair moves
                    // relatively in ACTION_MOVE instead of jumping to the finger.
                    activePointerId = motionEvent.getPointerId(0);
                } else if (victoryTimer <= 0 && defeatTimer <= 0) {
                    // Start button: resets the flashes, kill count, hero, turrets, castle, pools,
                    // coin and confetti, builds the enemies, centers the crosshair and begins the
                    // stage.
                    if (containsPoint((width - startButton.getWidth()) / 2.0f, (height - startButton.getHeight()) / 2.0f, (width + startButton.getWidth()) / 2.0f, (height + startButton.getHeight()) / 2.0f, touchX, touchY)) {
                        generalFlashTimer = 0;
                        soldierFlashTimer = 0;
                        lifeFlashTimer = 0;
                        killCount = 0;
                        // The crosshair starts each stage at the screen center.
                        touchTarget.x = width / 2.0f;
                        touchTarget.y = height / 2.0f;
                        resetHeroPosition();
                        initTurrets();
                        resetCastle();
                        initProjectiles();
                        initTurretProjectiles();
                        resetCoinDropAndSpawn();
                        // initEnemies also swaps the music; music is non-null here because the
                        // banners are over and playMusic has already recreated the player.
                        initEnemies();
                        initConfetti();
                        playing = true;
                    } else if (containsPoint(width * 0.2f - (generalIcon.getWidth() / 2.0f), (height * 0.23f) - (generalIcon.getHeight() / 2.0f), width * 0.2f + (generalIcon.getWidth() / 2.0f), (height * 0.23f) + (generalIcon.getHeight() / 2.0f), touchX, touchY)) {
                        // Buying costs level squared from savedData.kills: with 20 and level 4, 16
                        // is spent, leaving 4, and level becomes 5.
                        if (MainActivity.savedData.kills >= (MainActivity.savedData.level * MainActivity.savedData.level)) {
                            generalFlashTimer = 30;
                            MainActivity.savedData.kills -= (MainActivity.savedData.level * MainActivity.savedData.level);
                            MainActivity.savedData.level++;
                            soundPool.play(generalSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    } else if (containsPoint(width * 0.5f - (soldierIcon.getWidth() / 2.0f), (height * 0.23f) - (soldierIcon.getHeight() / 2.0f), width * 0.5f + (soldierIcon.getWidth() / 2.0f), (height * 0.23f) + (soldierIcon.getHeight() / 2.0f), touchX, touchY)) {
                        if (MainActivity.savedData.kills >= (MainActivity.savedData.stageNumber * MainActivity.savedData.stageNumber)) {
                            soldierFlashTimer = 30;
                            MainActivity.savedData.kills -= (MainActivity.savedData.stageNumber * MainActivity.savedData.stageNumber);
                            MainActivity.savedData.stageNumber++;
                            soundPool.play(soldierSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    } else if (containsPoint(width * 0.8f - (lifeUpIcon.getWidth() / 2.0f), (height * 0.23f) - (lifeUpIcon.getHeight() / 2.0f), width * 0.8f + (lifeUpIcon.getWidth() / 2.0f), (height * 0.23f) + (lifeUpIcon.getHeight() / 2.0f), touchX, touchY)) {
                        // Cost is a tenth of full HP as a float; the remainder is truncated to an
                        // int. At 3000 full HP it costs 300, full HP becomes 3100 and the castle
                        // is refilled to it.
                        if (MainActivity.savedData.kills >= MainActivity.savedData.gold / 10.0f) {
                            lifeFlashTimer = 30;
                            MainActivity.savedData.kills = (int) (MainActivity.savedData.kills - MainActivity.savedData.gold / 10.0f);
                            MainActivity.savedData.gold += 100.0f;
                            resetCastle();
                            soundPool.play(lifeUpSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the pointer recorded on ACTION_DOWN moves the crosshair.
                if (activePointerId == motionEvent.getPointerId(0)) {
                    float oldX = touchX;
                    float oldY = touchY;
                    touchX = motionEvent.getX();
                    touchY = motionEvent.getY();
                    if (playing) {
                        // Gain of 1.8: a 10 px finger move shifts the crosshair 18 px.
                        swipeDeltaX = Math.abs(oldX - touchX) * 1.8f;
                        swipeDeltaY = Math.abs(oldY - touchY) * 1.8f;

                        if (touchX < oldX) {
                            swipeDirectionX = Direction.LEFT;
                        } else if (touchX > oldX) {
                            swipeDirectionX = Direction.RIGHT;
                        }

                        if (touchY < oldY) {
                            swipeDirectionY = Direction.UP;
                        } else if (touchY > oldY) {
                            swipeDirectionY = Direction.DOWN;
                        }

                        // Steps under 2 after scaling, about 1.1 px of finger movement, are
                        // ignored; the last direction is kept for a zero step.
                        if (swipeDeltaX >= 2.0f) {
                            if (swipeDirectionX == Direction.LEFT) {
                                touchTarget.x -= swipeDeltaX;
                                if (touchTarget.x < 0) {
                                    touchTarget.x = 0;
                                }
                            } else if (swipeDirectionX == Direction.RIGHT) {
                                touchTarget.x += swipeDeltaX;
                                if (touchTarget.x > width) {
                                    touchTarget.x = width;
                                }
                            }
                        }

                        if (swipeDeltaY >= 2.0f) {
                            if (swipeDirectionY == Direction.UP) {
                                touchTarget.y -= swipeDeltaY;
                                if (touchTarget.y < 0) {
                                    touchTarget.y = 0;
                                }
                            } else if (swipeDirectionY == Direction.DOWN) {
                                touchTarget.y += swipeDeltaY;
                                if (touchTarget.y > height) {
                                    touchTarget.y = height;
                                }
                            }
                        }
                    }
                } else {
                    // Any other pointer clears the stored steps.
                    swipeDeltaX = 0;
                    swipeDeltaY = 0;
                }
                break;
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Refreshes the size when focus changes.
        width = getWidth();
        height = getHeight();
    }

    void drawHud(Canvas canvas) {
        textFillPaint.setColor(getResources().getColor(R.color.white));
        textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f);
        textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f);
        textStrokePaint.setTextAlign(Paint.Align.LEFT);
        textFillPaint.setTextAlign(Paint.Align.LEFT);
        textBuffer.setLength(0);

        // Top left shows towerLevel as the day count; top right shows savedData.kills, the
        // currency.
        textBuffer.append(MainActivity.savedData.towerLevel).append(" ").append(appContext.getString(R.string.day));
        canvas.drawText(textBuffer.toString(), width * 0.05f, getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f, textStrokePaint);
        canvas.drawText(textBuffer.toString(), width * 0.05f, getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f, textFillPaint);

        textFillPaint.setColor(getResources().getColor(R.color.gold));
        textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        textStrokePaint.setTextAlign(Paint.Align.RIGHT);
        textFillPaint.setTextAlign(Paint.Align.RIGHT);

        textBuffer.setLength(0);
        textBuffer.append(MainActivity.savedData.kills).append(appContext.getString(R.string.gold));
        canvas.drawText(textBuffer.toString(), width * 0.95f, getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f, textStrokePaint);
        canvas.drawText(textBuffer.toString(), width * 0.95f, getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f, textFillPaint);

        if (playing && !bossLevel) {
            panelPaint.setColor(getResources().getColor(R.color.cloud));
            panelPaint.setStyle(Paint.Style.FILL);
            panelPaint.setAlpha(200);
            canvas.drawRect(0,
                    height - ((float) getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.3f),
                    width,
                    height,
                    panelPaint);

            // Progress bar fill is killCount / maxEnemies of the width: 25 of 100 kills fills a
            // quarter.
            canvas.drawRect(0,
                    height - ((float) getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.3f),
                    (float)killCount / (float)maxEnemies * width,
                    height,
                    carrotBarPaint);

            textFillPaint.setColor(getResources().getColor(R.color.white));
            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f);
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 1.0f);
            textStrokePaint.setTextAlign(Paint.Align.CENTER);
            textFillPaint.setTextAlign(Paint.Align.CENTER);
            textBuffer.setLength(0);
            if (bossLevel) {
                textBuffer.append(killCount).append(" / ").append(1);
            } else {
                textBuffer.append(killCount).append(" / ").append(maxEnemies);
            }
            canvas.drawText(textBuffer.toString(), width / 2.0f, height - ((float) getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.3f), textStrokePaint);
            canvas.drawText(textBuffer.toString(), width / 2.0f, height - ((float) getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.3f), textFillPaint);
        }

        if (victoryTimer > 0) {

            textFillPaint.setColor(getResources().getColor(R.color.sunflower));
            // Banner text grows as the timer falls: size = font × 0.02 × (200 − timer), which is
            // 2× the font at 100 and 3.98× at 1.
            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.0f * 0.01f * (200 - victoryTimer));
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.0f * 0.01f * (200 - victoryTimer));
            textStrokePaint.setTextAlign(Paint.Align.CENTER);
            textFillPaint.setTextAlign(Paint.Align.CENTER);
            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.victory));
            canvas.drawText(textBuffer.toString(), width / 2.0f, height / 2.0f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width / 2.0f, height / 2.0f, textFillPaint);

            // Ten confetti centers each throw 30 squares at 12° steps to radius width·0.01·(100 −
            // timer), fading with alpha equal to the timer below 50.
            int length = confettiPoints.length;
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < 30; j++) {
                    particlePaint.setColor(j % 2 == 0 ? getResources().getColor(R.color.gold) : getResources().getColor(R.color.white));

                    if (victoryTimer < 50) {
                        particlePaint.setAlpha(victoryTimer);
                    }

                    float offsetX = (float) ((confettiPoints[i].x + (width * 0.01f * (100 - victoryTimer) * Math.cos(Math.toRadians(j * 12)))));
                    float offsetY = (float) ((confettiPoints[i].y + (width * 0.01f * (100 - victoryTimer) * Math.sin(Math.toRadians(j * 12)))));

                    canvas.drawRect(offsetX, offsetY, offsetX + 30, offsetY + 30, particlePaint);
                }
            }

            // The decrement comes before the check, so the title music restarts on the frame the
            // timer lands on 1, and one frame later it reaches 0 and the menu returns.
            victoryTimer--;
            if (victoryTimer == 1) {
                playMusic();
            }
        }

        if (defeatTimer > 0) {

            textFillPaint.setColor(getResources().getColor(R.color.carrot));
            textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.0f * 0.01f * (200 - defeatTimer));
            textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 2.0f * 0.01f * (200 - defeatTimer));
            textStrokePaint.setTextAlign(Paint.Align.CENTER);
            textFillPaint.setTextAlign(Paint.Align.CENTER);
            textBuffer.setLength(0);
            textBuffer.append(appContext.getString(R.string.defeat));
            canvas.drawText(textBuffer.toString(), width / 2.0f, height / 2.0f, textStrokePaint);
            canvas.drawText(textBuffer.toString(), width / 2.0f, height / 2.0f, textFillPaint);

            // Same countdown as the victory banner: music restarts at 1, and the menu returns at
            // 0.
            defeatTimer--;
            if (defeatTimer == 1) {
                playMusic();
            }
        }
    }

    void drawCrosshair(Canvas canvas) {
        // Jitters the crosshair up to 5 px each way; the translation adds to the shake and lasts
        // until drawFrame calls restore.
        canvas.translate((random.nextFloat() - 0.5f) * 10, (random.nextFloat() - 0.5f) * 10);
        canvas.drawBitmap(targetImage, touchTarget.x - (targetImage.getWidth() / 2f), touchTarget.y - (targetImage.getHeight() / 2f), null);
    }

    void drawStarBurst(float positionX, float positionY, Canvas canvas, Paint paint) {
        // Twelve lines from the point to the four corners, the four edge midpoints, and straight
        // up, down, left and right.
        canvas.drawLine(positionX, positionY, 0, 0, paint);
        canvas.drawLine(positionX, positionY, positionX, 0, paint);
        canvas.drawLine(positionX, positionY, width / 2.0f, 0, paint);
        canvas.drawLine(positionX, positionY, width, 0, paint);

        canvas.drawLine(positionX, positionY, 0, positionY, paint);
        canvas.drawLine(positionX, positionY, width, positionY, paint);

        canvas.drawLine(positionX, positionY, 0, height / 2.0f, paint);
        canvas.drawLine(positionX, positionY, width, height / 2.0f, paint);

        canvas.drawLine(positionX, positionY, 0, height, paint);
        canvas.drawLine(positionX, positionY, positionX, height, paint);
        canvas.drawLine(positionX, positionY, width / 2.0f, height, paint);
        canvas.drawLine(positionX, positionY, width, height, paint);
    }

    /**
     * Render loop. It ends when MainActivity.running turns false or when gameThread no longer
     * names this thread, which is how surfaceDestroyed stops it.
     */
    @Override
    public void run() {
        // Here is main looping with draw methods

        while (MainActivity.running && gameThread == Thread.currentThread()) {
            Canvas canvas = null;
            try {
                // Does nothing until loading has finished, or while paused, but still sleeps
                // below.
                if (surfaceReady && !paused) {
                    // API 26 미만에서는 일반 캔버스를, 26 이상에서는 하드웨어 가속 지원 캔버스 제공
                    if (Build.VERSION.SDK_INT >= 26) {
                        canvas = surfaceHolder.lockHardwareCanvas();
                    } else {
                        canvas = surfaceHolder.lockCanvas();
                    }

                    // Updates and drawing share one lock on the holder with the timer threads'
                    // firing.
                    synchronized (surfaceHolder) {
                        if (playing) {
                            // Order per frame: aim, move shots and coin, update enemies (which
                            // also processes last frame's kills and the castle drain), apply this
                            // frame's hits, then the coin pickup.
                            aimHero();
                            aimTurrets();
                            updateProjectiles();
                            updateTurretProjectiles();
                            updateCoinDrop();
                            updateEnemies();
                            hitEnemyByHero();
                            hitEnemyByTurret();
                            collectCoinDrop();

                            // Defeat: at zero HP or below, play ends with a 100-frame banner and
                            // the castle is refilled before drawing, so drawCastle never sees a
                            // count of zero or less.
                            if (castle.count <= 0) {
                                music.release();
                                music = null;
                                defeatTimer = 100;
                                soundPool.play(gameOverSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                                playing = false;
                                resetCastle();
                            }
                        }
                        // Updates still run when no canvas could be locked; only drawing is
                        // skipped.
                        if (canvas != null) {
                            drawFrame(canvas);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in one frame is printed and the loop continues with the next
                // frame.
                e.printStackTrace();
            } finally {
                // Posting in finally keeps the surface from staying locked when a frame throws.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }

                try {
                    // A 1 ms pause between frames; the frame rate is otherwise bounded only by the
                    // canvas lock.
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void drawCastle(Canvas canvas) {
        // Picks one of 20 damage images: full HP uses 19, otherwise count / (int)(full / 20). With
        // full HP 3000 the divisor is 150, so 2999 maps to 19, 1500 to 10 and 149 to 0. castleIds
        // needs at least 20 entries.
        int index = castle.count == MainActivity.savedData.gold ? 19 : castle.count / (int) (MainActivity.savedData.gold / 20.0f);
        // The castle is drawn at 70% of the height, the same line where falling enemies stop.
        canvas.drawBitmap(castleImages[index], 0, height * 0.7f, null);

        borderPaint.setColor(getResources().getColor(R.color.pomeGranate));
        borderPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(10,
                height * 0.7f + castleImages[index].getHeight(),
                width - 10, height * 0.7f + castleImages[index].getHeight() + 20, borderPaint);
        // HP fill spans (width − 10) × count / full HP, drawn over the red background bar.
        canvas.drawRect(10,
                height * 0.7f + castleImages[index].getHeight(),
                (width - 10) * (float) (castle.count / MainActivity.savedData.gold),
                height * 0.7f + castleImages[index].getHeight() + 20, goldBarPaint);

        textFillPaint.setColor(getResources().getColor(R.color.pomeGranate));
        textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
        textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize) * 0.8f);
        textStrokePaint.setTextAlign(Paint.Align.RIGHT);
        textFillPaint.setTextAlign(Paint.Align.RIGHT);

        textBuffer.setLength(0);
        textBuffer.append(castle.count);
        canvas.drawText(textBuffer.toString(), (width - 10) * (float) (castle.count / MainActivity.savedData.gold), height * 0.7f + castleImages[index].getHeight(), textStrokePaint);
        canvas.drawText(textBuffer.toString(), (width - 10) * (float) (castle.count / MainActivity.savedData.gold), height * 0.7f + castleImages[index].getHeight(), textFillPaint);

        textFillPaint.setColor(getResources().getColor(R.color.gold));
        textBuffer.setLength(0);
        textBuffer.append((int) MainActivity.savedData.gold);
        // Full HP is printed right-aligned at the bar's end; the current value sits at the end of
        // the fill.
        canvas.drawText(textBuffer.toString(), (width - 10), height * 0.7f + castleImages[index].getHeight(), textStrokePaint);
        canvas.drawText(textBuffer.toString(), (width - 10), height * 0.7f + castleImages[index].getHeight(), textFillPaint);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        // Zero sizes are ignored; otherwise the background is rescaled to the new surface size on
        // the calling thread.
        if (arg2 > 0 && arg3 > 0) {
            width = arg2;
            height = arg3;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            Bitmap b = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.background,
                    options);

            if (b != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
                background = scaled.copy(Bitmap.Config.RGB_565, true);
                if (!b.isRecycled() && b != background) {
                    b.recycle();
                }
                System.gc();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Takes the view size, starts loading, then starts the render thread, which stays idle
        // until onPostExecute sets surfaceReady.
        width = getWidth();
        height = getHeight();

        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
        bitmapLoadTask.execute();

        gameThread = new Thread(this);
        gameThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Ends this surface's game thread before the surface goes.
        Thread thread = gameThread;
        // Clearing gameThread makes the loop condition in run fail on its next check.
        gameThread = null;
        try {
            // Blocks the calling thread until the render loop finishes its current frame and
            // exits; the timer threads keep running.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Straight-line distance between two points.
     */
    float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public void resetCoinDropAndSpawn() {
        // A new coin, placed by resetCoinDrop at a random x above the top edge.
        coinDrop = new Particle();

        resetCoinDrop();
    }

    public void resetHeroPosition() {
        hero = new Rect();
        // The hero stands centered horizontally at 80% of the height.
        hero.left = width * 0.5f;
        hero.top = height * 0.8f;
        hero.scale = 0;
    }

    public void initEnemies() {
        int amount = bossLevel == false ? maxEnemies : 1;
        // The pool is sized for the mode: maxEnemies entries normally, 1 on a boss level.
        enemies = new Enemy[amount];
        for (int i = 0; i < amount; i++) {
            enemies[i] = new Enemy();
            for (int j = 0; j < enemies[i].bullets.length; j++) {
                enemies[i].bullets[j] = new Bullet();
            }
            Bitmap image = enemyFrames[0];
            // Center x in [half width, width − half width), so the sprite starts fully on screen.
            enemies[i].posX = image.getWidth() / 2 + random.nextInt(width - image.getWidth());
            // Normal enemies start in a column above the screen, enemy i at width·0.02·i: with
            // width 1000 the last of 100 starts at −1980, so they arrive over time. A boss starts
            // at the top edge.
            enemies[i].posY = bossLevel ? 0 : -width * 0.02f * i;
            // Fall speed in px per frame: 1.5 for normal enemies and 0.7 for a boss with width
            // 1000.
            enemies[i].fallSpeed = bossLevel == false ? 0.0015f * width : 0.0007f * width;
            enemies[i].frame = random.nextInt(4);
            // Health is 5 × towerLevel for a normal enemy and 500 × towerLevel for a boss:
            // towerLevel 3 gives 15 or 1500.
            enemies[i].health = (bossLevel == false ? MainActivity.savedData.towerLevel : MainActivity.savedData.towerLevel * 100) * 5;
            enemies[i].maxHealth = enemies[i].health;
            enemies[i].killed = false;
            enemies[i].goldLabelTimer = 0;
        }
        // Arrays.sort on objects uses Enemy's natural ordering, so Enemy must be Comparable. The
        // resulting index order decides which enemy aimTurrets faces and which one a projectile
        // hits first.
        Arrays.sort(enemies);

        // Swaps the title track for a boss or stage track; the release call needs music to be
        // non-null.
        if (bossLevel) {
            music.release();
            music = MediaPlayer.create(appContext, R.raw.asking_questions);
        } else {
            music.release();
            music = MediaPlayer.create(appContext, R.raw.waterford);
        }
        music.setVolume(1.0f, 1.0f);
        music.setLooping(true);
        music.start();
    }

    void initPaints() {
        // The typeface comes from IntroActivity.font and is shared by both text paints.
        Typeface myTypeFace = IntroActivity.font;
        textFillPaint = new Paint();
        textFillPaint.setAntiAlias(true);
        textFillPaint.setColor(getResources().getColor(R.color.white));
        textFillPaint.setTypeface(myTypeFace);
        textFillPaint.setTextAlign(Paint.Align.CENTER);
        textFillPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        textStrokePaint = new Paint();
        textStrokePaint.setAntiAlias(true);
        textStrokePaint.setColor(getResources().getColor(R.color.black));
        textStrokePaint.setTypeface(myTypeFace);
        textStrokePaint.setTextAlign(Paint.Align.CENTER);
        textStrokePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));
        textStrokePaint.setStyle(Paint.Style.STROKE);
        // Outline thickness is 0.5% of the width, so width must already be set when this runs.
        textStrokePaint.setStrokeWidth(width * 0.005f);

        goldBarPaint = new Paint();
        goldBarPaint.setAntiAlias(true);
        goldBarPaint.setColor(getResources().getColor(R.color.gold));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.pomeGranate));

        carrotBarPaint = new Paint();
        carrotBarPaint.setAntiAlias(true);
        carrotBarPaint.setColor(getResources().getColor(R.color.carrot));
        carrotBarPaint.setAlpha(200);

        panelPaint = new Paint();
        panelPaint.setAntiAlias(true);

        particlePaint = new Paint();
        particlePaint.setAntiAlias(true);

        spritePaint = new Paint();
        spritePaint.setAntiAlias(true);
    }

    /**
     * Every slot starts spent, so the first fire call can use it.
     */
    public void initProjectiles() {
        int length = projectiles.length;
        for (int i = 0; i < length; i++) {
            projectiles[i] = new Tower();
            projectiles[i].spent = true;
        }
    }

    public void initTurretProjectiles() {
        // Allocates 30 slots per turret, all starting spent so the first turret tick can fire.
        turretProjectiles = new Tower[turrets.length][30];
        for (int i = 0; i < turretProjectiles.length; i++) {
            for (int j = 0; j < turretProjectiles[i].length; j++) {
                turretProjectiles[i][j] = new Tower();
                turretProjectiles[i][j].spent = true;
            }
        }
    }
}
