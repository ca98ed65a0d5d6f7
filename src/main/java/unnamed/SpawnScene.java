/*
 * A timed click game scene on a stage layered at 10000. The constructor builds the intro widgets
 * and a sliding image whose main travel lasts clickTimeMillis. It fills a set of random ids from a
 * seeded Random, fixes the end time and starts the flush timer. updateSpawns spreads the pending
 * ids over the time left, adding one falling clickable widget per spawn. mousePressed removes the
 * pressed widget, shows a rising label and queues its id. scheduleFlush sends the queued ids in
 * one message every 2000 ms while the scene runs, and propertyChange closes the scene once the
 * host's name changes.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public class SpawnScene extends SceneView implements MouseListener, PropertyChangeListener {
    /**
     * Ids not yet spawned, in insertion order; updateSpawns always takes the first one.
     */
    private final LinkedHashSet pendingIds = new LinkedHashSet();
    /**
     * Ids of pressed widgets awaiting the next flush; scheduleFlush replaces the whole set rather
     * than clearing it.
     */
    private Set scheduledIds = new LinkedHashSet();
    private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    /**
     * Seeded once in the constructor and shared by id generation and spawn placement, so a given
     * seed yields the same ids and, for the same sequence of calls, the same positions.
     */
    private final Random random;
    private boolean active = false;
    private long endTime, lastSpawnTime;
    private int difficulty;
    private int clickCount = 0;
    private String currentName;
    int spawned = 0;

    public SpawnScene(final Host host, Context context, Container gameView, int seed, int clickTimeMillis, int ids, int difficulty) {
        super(host, context, gameView, new Hashtable());
        this.difficulty = difficulty;
        currentName = host.getName();
        // Registered so that propertyChange can close the scene when this host is renamed.
        AppContext.changeSupport.addPropertyChangeListener(StringLookup.get(21183), this);
        // Must come before scheduleFlush at the end of the constructor, because scheduleFlush only
        // reschedules itself while isRunning() is true.
        setRunning(true);

        setLayer(10000);
        stage.setAnimated(true);
        stage.addActionListener(this);
        stage.setFocusable(false);
        stage.setTransparent(true);
        stage.setViewBounds(getViewBounds());
        stage.setFrameDelay(100);
        int FADE_OUT = 2;

        int INTRO = 800;
        MenuButton text = new MenuButton(-10, StringLookup.get(22991), context.getImage(StringLookup.get(23005)), FADE_OUT, 1, 0, 0);
        stage.addWidget(text);
        // Shown at 400, 300 for 800 + 2*800 - 1 = 2399 ms.
        text.addKeyframe(new Keyframe(INTRO + FADE_OUT * INTRO - 1, 400, 300));

        ImageWidget centerImage = new ImageWidget(-11, StringLookup.get(23067), context.getImage(StringLookup.get(23073)), null, null, null);
        stage.addWidget(centerImage);
        centerImage.addKeyframe(new Keyframe(INTRO / 2, 300));

        ImageWidget rightImage = new ImageWidget(-10, StringLookup.get(23134), context.getImage(StringLookup.get(23142)), null, null, null);
        stage.addWidget(rightImage);
        rightImage.addKeyframe(new Keyframe(750, 360));

        ImageWidget rightOverlay = new ImageWidget(-9, StringLookup.get(23202), context.getImage(StringLookup.get(23210)), null, null, null);
        stage.addWidget(rightOverlay);
        rightOverlay.addKeyframe(new Keyframe(750, 360));

        ImageWidget slidingImage = new ImageWidget(-8, StringLookup.get(23275), context.getImage(StringLookup.get(23282)), null, null, null);
        stage.addWidget(slidingImage);
        int slideY = 385;
        int slideX = 700;
        // A frame of no duration at x -30 serves as the start position.
        slidingImage.addKeyframe(new Keyframe(-30, slideY));
        // The slide from x -30 to x 700 spans the same clickTimeMillis that sets endTime below.
        slidingImage.addKeyframe(new Keyframe(clickTimeMillis, slideX, slideY));
        // A further 100 px with SmoothEasing over a third and a half of the click time; for
        // example, 35000 ms gives 10000 ms.
        slidingImage.addKeyframe(new Keyframe((int) (clickTimeMillis / 3.5), slideX + 100, slideY).withEasing(new SmoothEasing()));

        ImageWidget centerOverlay = new ImageWidget(-6, StringLookup.get(23342), context.getImage(StringLookup.get(23353)), null, null, null);
        stage.addWidget(centerOverlay);
        centerOverlay.addKeyframe(new Keyframe(INTRO / 2, 300));

        ImageWidget cemetery = new ImageWidget(10, StringLookup.get(23414), context.getImage(StringLookup.get(23423)), null, null, null);
        stage.addWidget(cemetery);
        cemetery.addKeyframe(new Keyframe(INTRO / 2, 550));

        // create random ids we use to display in untill time is up.
        random = new Random(seed + 42);
        // The set drops duplicate values, so the loop runs until ids distinct values exist; for
        // ids of 0 or less the do-while still adds one.
        do {
            pendingIds.add(Math.abs(random.nextInt()));
        } while (pendingIds.size() < ids);
        lastSpawnTime = System.currentTimeMillis();
        endTime = lastSpawnTime + clickTimeMillis;
        scheduleFlush();
    }

    /**
     * Sends the queued ids, then schedules another run in 2000 ms if the scene is still running.
     * Once running stops, the chain ends after one final send.
     */
    private final void scheduleFlush() {
        if (!scheduledIds.isEmpty()) {
            Set ids = scheduledIds;
            // Swapped before sending, so ids queued by presses during the send go into the next
            // batch.
            scheduledIds = new LinkedHashSet();
            ChatMessage m = context.getMessageFactory().create(StringLookup.get(22964));
            m.putString(StringLookup.get(1395), getHost().getName());
            for (Iterator i = ids.iterator(); i.hasNext();) {
                Integer id = (Integer) i.next();
                // Each id is added as a separate integer entry under the same key.
                m.addInteger(StringLookup.get(22980), id);
            }

            context.send(m);
        }
        if (isRunning()) {
            ((AppContext) context).timer.schedule(new DelayedTask(2000L, new Runnable() {
                @Override
                public void run() {
                    scheduleFlush();
                }
            }));
        }
    }

    @Override
    public void updateSpawns(Graphics g, int deltaMapX, int deltaMapY, ImageObserver imageObserver) {
        long now = System.currentTimeMillis();
        long msTillEndTime = endTime - now;
        // Once endTime has passed nothing more spawns, and ids still pending stay unspawned.
        if (msTillEndTime < 0) {
            return;
        }
        if (msTillEndTime < 0) {
            msTillEndTime = 0;
        }
        // reserve time at the end, shorter for a higher difficulty
        msTillEndTime -= 1000 + 600000 / difficulty;

        int remainingSpawnable = pendingIds.size();
        
        
        // Stopping here also ends the scheduleFlush chain after its next run.
        if (remainingSpawnable <= 0) {
            setRunning(false);
            return;
        }
        
        // For example, with 120000 ms left and difficulty 10, the reserve is 61000 ms; 59000 ms
        // over 10 pending ids gives one spawn every 5900 ms. If the reserve exceeds the time left,
        // the delay turns negative and every call spawns. Difficulty must be non-zero, since it is
        // a divisor.
        long expectedEndDelay = msTillEndTime / remainingSpawnable;
        if (lastSpawnTime + expectedEndDelay < now) {
            lastSpawnTime = now;
            Iterator i = pendingIds.iterator();
            int id = ((Integer) i.next()).intValue();
            i.remove();
            // The name is the prefix plus the id; mousePressed recovers the id by cutting off that
            // same prefix.
            ImageWidget widget = new ImageWidget(0, StringLookup.get(22793) + id, context.getImage(StringLookup.get(22838)), context.getImage(StringLookup.get(22898)), null, StringLookup.get(22793) + id);
            widget.setCursor(handCursor);
            widget.addMouseListener(this);

            widget.setUserData(StringLookup.get(22793) + id);

            stage.addWidget(widget);
            int pad = 0;
            int screenWidth = 800;
            int screenHeight = 600;
            // Start x is in 0..799.
            int x = random.nextInt(screenWidth) + pad;

            // dx is in -250..249 and is mirrored when the landing point, widened by 20 px, would
            // leave the screen. For example, x 780 with dx 100 gives 900 > 800, so dx becomes
            // -100.
            int dx = random.nextInt(500) - 250;
            if (x + dx - 20 < 0 || x + dx + 20 > screenWidth) {
                dx = -dx;
            }
            // Scale is in 0.7 up to but not including 1.0.
            float scale = 0.7f + random.nextFloat() * (1f - 0.7f);

            // Rotation in turns, leaning against the drift: dx 250 gives -250 / 600 / 4 ≈ -0.104
            // turn.
            float tilt = -(float) dx / screenHeight / 4;
            // Zero-duration start frame 20 px above the top edge.
            widget.addKeyframe(new Keyframe(0, x, -20, scale, tilt, 255, false));

            // Fall duration scales inversely with a jittered difficulty in roughly
            // difficulty*0.75..1.25; difficulty 1 gets no jitter.
            int fallDuration = (screenHeight + (pad << 1)) * 1000 / (difficulty + random.nextInt(Math.max(1, difficulty / 2)) - difficulty / 4) << 1;
            // For example, difficulty 8 gives nextInt(4) in 0..3 and a divisor of 8 + r - 2 =
            // 6..9; 600000 / 6 = 100000, and the shift doubles it to 200000 ms. The widget lands
            // 25 px above the bottom edge, with loop set.
            widget.addKeyframe(new Keyframe(fallDuration, x + dx, screenHeight - 25, scale, tilt, 255, true));

        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Closes the scene only for this one action command; all other commands are ignored.
        if (e.getActionCommand().equals(StringLookup.get(5065))) {
            close();
        }
    }

    @Override
    protected void updateSlots(int oldOffset, int oldControlDelta, int newOffset, int spareField) {
        Drawable slot = stage.getGroup(StringLookup.get(22801));
        // Acts only when the offset changes. Below 800 the slot group slides to newOffset - 30
        // over 250 ms; at 800 or more an existing group gets a 250 ms FadeAnimation instead.
        if (newOffset != oldOffset) {
            if (newOffset < 800) {
                // The group and its eight widgets are created lazily on first need and reused
                // after that.
                if (slot == null) {
                    slot = stage.createGroup(StringLookup.get(22801));
                    for (int i = 1; i < 9; i++) {
                        ImageWidget slotWidget = new ImageWidget(1000, StringLookup.get(22808) + i, context.getImage(StringLookup.get(22814)), context.getImage(StringLookup.get(22814)), null, null);
                        stage.addChild(slotWidget);
                        slotWidget.setGroup(StringLookup.get(22801));
                        // The two-argument Keyframe is (x, y), so each slot sits at x 0 and y = i
                        // * 60 + 30, giving 90 for i = 1 up to 510 for i = 8.
                        slotWidget.addKeyframe(new Keyframe(0, i * 600 / 10 + 30));
                    }
                    stage.layoutGroups();
                }
                // Clears the keyframes so the new move starts from the current state instead of
                // queuing behind older moves.
                slot.clearKeyframes();
                slot.addKeyframe(new Keyframe(250, newOffset - 30, 0));
            } else if (slot != null) {
                slot.clearKeyframes();
                slot.addKeyframe(new FadeAnimation(250, 0, false));
            }
        }
    }

    @Override
    protected void paintOverlay(Graphics g, int x, int y, ImageObserver o) {
    }

    @Override
    public void paintBackground(Graphics g, int x, int y, ImageObserver o) {
    }

    @Override
    public int getPreferredWidth() {
        return super.getPreferredWidth();
    }

    @Override
    public int getPreferredHeight() {
        return super.getPreferredHeight();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // Counts every press on a spawned widget, including presses that do not remove it.
        clickCount++;
        Drawable wsource = (Drawable) e.getSource();

        // The id is queued only when removeWidget returns true, and the set ignores an id that is
        // already queued.
        if (stage.removeWidget(wsource)) {
            TextLabel label = new TextLabel(StringLookup.get(22786) + wsource.getName(), 10, StringLookup.get(22790), null, 24, 1, Color.BLACK, Color.WHITE, 0, 0);
            stage.addWidget(label);
            Point2D p = wsource.getPosition();
            // The label starts at the press point, rises 50 px over 500 ms, then rises another 50
            // px while fading to alpha 0, with loop set.
            label.addKeyframe(new Keyframe((int) p.getX(), (int) p.getY()));
            label.addKeyframe(new Keyframe(500, (int) p.getX(), (int) p.getY() - 50));
            label.addKeyframe(new Keyframe(500, (int) p.getX(), (int) p.getY() - 100, 0, true));

            // Undoes the name built in updateSpawns; for a name of the prefix plus 123, this gives
            // 123.
            int id = Integer.parseInt(wsource.getName().substring(StringLookup.get(22793).length()));
            scheduledIds.add(id);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (StringLookup.get(21183).equals(evt.getPropertyName())) {
            // Reacts only when the event is about this scene's host and the name differs from the
            // one captured in the constructor.
            if (getHost() == evt.getNewValue()) {
                if (!currentName.equals(getHost().getName())) {
                    close();
                }
            }
        }
    }
}
