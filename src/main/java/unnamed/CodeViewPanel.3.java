package unnamed;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class CodeViewPanel extends Panel implements ComponentListener,
AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
ImageCollector, PropertyChangeListener {

	private static final Object lock = StringLookup.get(30278);
	public DataSource document = null;
	public Board canvas = null;
	private PropertyImage backgroundImage = null;
	private Layout layout;
	private PropertyImage firstImage = null;
	private PropertyImage disabledImage = null;
	private String title = null;
	private String statusText = null;
	private boolean dirty = false;
	private Rectangle bounds = null;
	private Rectangle bounds2 = null;
	private boolean animating2 = false;
	private boolean dragging2 = false;
	public int borderWidth = 0;
	private Color foreColor;
	private int width;
	private int height;
	private int anchorRow;
	private Color background = this.background3;
	public Color borderColor = null;
	public String fontName = StringLookup.get(12109);
	public String cancelLabel = StringLookup.get(12111);
	public String blueCode = StringLookup.get(12113);

	private static final String blankText1 = newEmptyString();
	private static final String blankText2 = newEmptyString();
	private static final Color shadowColor = new Color(0, 0, 0);
	private static final String blankText3 = newEmptyString();
	private static final String blankText4 = newEmptyString();
	private static final String blankText5 = newEmptyString();
	private static final String blankText6 = newEmptyString();
	private static final String blankText7 = newEmptyString();
	private static final String blankText8 = newEmptyString();

	private static final String blankText9 = newEmptyString();
	private static final String blankText10 = newEmptyString();
	public static final String widgetMarker = newEmptyString();

	private static final String tableMarker = newEmptyString();
	private static final String barMarker = newEmptyString();
	private static final String chartMarker = newEmptyString();
	private static final String blankText15 = newEmptyString();
	private static final String beginMarker = newEmptyString();
	private static final String anchorMarker = newEmptyString();
	private static final String blankText18 = newEmptyString();
	private static final String blankText19 = newEmptyString();
	private static final String blankMarker = newEmptyString();
	private static final String blankText21 = newEmptyString();
	private static final String blankText22 = newEmptyString();
	private static final String blankText23 = newEmptyString();
	private static final String blankText24 = newEmptyString();
	private static final String blankText25 = newEmptyString();

	private static final String blankText26 = newEmptyString();
	private static final String blankText27 = newEmptyString();
	private static final String blankText28 = newEmptyString();
	private static final String blankText29 = newEmptyString();
	private static final String blankText30 = newEmptyString();
	public static final String blankText31 = newEmptyString();
	public static final String blankText32 = newEmptyString();

	private AppContext logger = null;

	private ContentSource contentSource;
	private Object renderLock = new Object();
	private boolean highlighted = false;

	private final int bufferCapacity = 65536;

	private List embeddedItems = new CopyOnWriteArrayList();

	private Hashtable activeHits;

	private boolean compactMode;
	private boolean autoRepaint = true;
	private boolean boldEnabled = false;
	private boolean italicEnabled = false;

	private int flags;
	private int columnCount;

	public static final Font defaultFont2 = new Font(StringLookup.get(18005),
			Font.PLAIN, 1);

	private Color background2;
	public int defaultSize;
	private short alignment;

	private Vector deferredCalls;

	private boolean allowEdit;

	private StringResolver layoutInfo;
	private Backdrop backdrop;

	/**
	 * This holds the result of parseNamedValues: positional segments plus a table of named
	 * options.
	 */
	private static class ParsedValues {

		final String[] segments;
		final Hashtable options;

		public ParsedValues(String[] items, Hashtable table) {
			this.segments = items;
			this.options = table;
		}
	}

	/**
	 * Parses the inline markup and lays it out on the canvas. Calls made
	 * while the canvas is not yet sized are queued instead.
	 */
	public void renderMarkup(String script, boolean visible,
			boolean paintNow) {

		if (canvas == null) {
			return;
		}

		synchronized (renderLock) {
			// Style flags and the edit permission start fresh on every call. allowEdit stays true
			// only while this block runs and is cleared after the final repaint.
			flags = 0;
			allowEdit = true;
			canvas.refresh2();
			// The canvas gets this one-element array on every layout call so that it can share a
			// running value across calls.
			int[] width = {1};
			// Deferral needs both an unready canvas and a width of at most 10 pixels. Each
			// deferred call adds three elements in a fixed order: script, visible, then paintNow.
			// Anything that replays the queue must read them back in that order. Even a deferred
			// call still runs setAllVisible and repaint at the end.
			if (!canvas.ready && canvas.getSize().width <= 10) {
				deferredCalls.addElement(script);
				deferredCalls.addElement(new Boolean(visible));
				deferredCalls.addElement(new Boolean(paintNow));
			} else {
				// layoutInfo translates the text before the fixed replacements run. The
				// replacements therefore see the translated markup, not the raw script.
				String pageLayout = script;

				if (layoutInfo != null) {
					pageLayout = layoutInfo.translate(pageLayout);
				}

				highlighted = true;
				pageLayout = replaceAll(pageLayout, StringLookup.get(30414),
						StringLookup.get(2105));
				pageLayout = replaceAll(pageLayout, StringLookup.get(550),
						StringLookup.get(2105));
				pageLayout = replaceAll(pageLayout, StringLookup.get(17677),
						StringLookup.get(2105));
				// Only the last occurrence is replaced, unlike the three calls above, which
				// replace every occurrence.
				pageLayout = replaceLast(pageLayout, "\u657a",
						StringLookup.get(3141));

				try {
					Color color = background2;
					final int len = pageLayout.length();
					StringBuffer where = new StringBuffer(20);
					String name = StringLookup.get(1431);
					int b = 0;
					int i = 0;
					int len2 = defaultSize;
					int csr = 0;

					for (int j = 0; j < len; ++j) {
						final char c = pageLayout.charAt(j);
						switch (c) {
						case ' ':
							where.append(' ');

							// Pending text is flushed at a space that follows a non-space.
							// Consecutive spaces build up until the buffer is longer than 10
							// characters. For example, "ab " is flushed at once, while a run of
							// spaces is held.
							if (where.length() > 1
									&& where.charAt(where.length() - 2) != ' '
											|| where.length() > 10) {
								Font font = namedFontFromFlags(name, b, i, len2);
								canvas.layoutTextStyled(filterText(
										where.toString(), true, font), font,
										color, (short) 0, width);
								where = new StringBuffer(20);
							}
							break;
						// A doubled quote or underscore adds one literal character and skips the
						// second one. A single one falls through: pending text is flushed and then
						// italic or bold is toggled.
						case '"':
						case '_':
							// a doubled marker stands for the character itself
							if (j + 1 < len && c == pageLayout.charAt(j + 1)) {
								++j;
								where.append(c);
								break;
							}
						case '\u00a7':
						case '\u00b0':
							if (where.length() > 0) {
								Font font = namedFontFromFlags(name, b, i, len2);
								canvas.layoutTextStyled(filterText(
										where.toString(), true, font), font,
										color, (short) 0, width);
								where = new StringBuffer(20);
							}

							switch (c) {
							case '"':
								// i and b only ever hold 0 or 1, so 1 - x flips them. For example,
								// 0 becomes 1 and 1 becomes 0.
								i = 1 - i;
								break;
							case '_':
								b = 1 - b;
								break;
							// A section mark resets every style to its default. If a numbered span
							// is still open, this also emits the closing text.
							case '\u00a7':
								name = StringLookup.get(1431);
								b = 0;
								i = 0;
								len2 = defaultSize;
								color = background2;
								flags = 0;
								if (csr != 0) {
									canvas.layoutText(StringLookup.get(30417),
											null, background2, width);
									csr = 0;
								}
								break;
							case '\u00b0': {

								// A style marker at the very end of the text is ignored.
								if (j + 1 >= len) {
									break;
								}

								// The style block ends at the next unescaped degree sign or the
								// next section mark, whichever comes first. If it ends at a
								// section mark, isLastStyle makes the styles reset once the codes
								// have been applied.
								int end = pageLayout.indexOf('\u00b0', j + 1);

								while (end >= 0 && isEscaped(pageLayout, end)) {
									end = pageLayout.indexOf('\u00b0', end + 1);
								}

								int end2 = pageLayout.indexOf('\u00a7', j + 1);

								boolean isLastStyle = false;

								if (end2 >= 0 && (end2 < end || end < 0)) {
									end = end2;
									isLastStyle = true;
								}

								// If there is no closing marker, parsing stops here and the rest
								// of the text is dropped.
								if (end < 0) {
									j = len;
									break;
								}

								int pos = j + 1;

								// An empty block, made of two degree signs in a row, only resets
								// the color.
								if (pageLayout.charAt(pos) == '\u00b0') {
									color = background2;
									j = pos;
									break;
								}

								// tokenOut goes false at the first code that is not recognized or
								// is malformed. The codes after it inside this block are then
								// skipped.
								boolean tokenOut = true;

								// style codes between the markers
								for (; pos < end && tokenOut; pos++) {
									final char c2 = pageLayout.charAt(pos);
									switch (c2) {
									case '!':
										canvas.layoutText(StringLookup.get(31208),
												namedFontFromFlags(name, 0, 0,
														defaultSize), background2,
														width);
										break;
									case '-':
										canvas.layoutText(null, null, color,
												width);
									case '#':
										canvas.drawEmptyPage();
										break;
									case '%':
									case '+':
										// '%' reads exactly 2 digits and '+' reads exactly 4. For
										// example, "+0012" gives 12 and moves pos forward by 4.
										// The loop's pos++ then steps past the last digit.
										if (pos + 2 < end) {
											try {
												final int dir = c2 == '+' ? 1 : 0;
												final String tokenIn1 = pageLayout
														.substring(pos + 1,
																pos + (dir != 0 ? 5 : 3));
												final int it = Integer
														.parseInt(tokenIn1);
												final String newText = (dir != 0 ? StringLookup
														.lookup(20835) : "")
														+ it;
												pos += dir != 0 ? 4 : 2;
												// In compact mode a '+' value is still consumed, but
												// nothing is emitted and csr is left as it was.
												if (compactMode && dir != 0) {
													break;
												}
												// A nonzero number marks an open span. The
												// section-mark reset, or the end of the text, emits
												// the closing text for it.
												csr = it == 0 ? 0 : 1;
												canvas.layoutText(newText, null, color,
														width);
												break;
											} catch (final Exception e) {
												// not a number: ends the style codes below
											}
										}
										tokenOut = false;
										break;
									case '0':
									case '1':
									case '2':
									case '3':
									case '4':
									case '5':
									case '6':
									case '7':
									case '8':
									case '9': {
										int size = 0;
										int digitEnd = pos;
										// The digit scan stops at the closing marker, because that
										// marker is not a digit.
										for (char digit = pageLayout.charAt(digitEnd); digit >= '0'
												&& digit <= '9'; digit = pageLayout.charAt(digitEnd)) {
											size = size * 10 + (digit - 48);
											digitEnd++;
										}
										// A size is accepted only from 1 to 300, or from 1 to 30
										// in compact mode. For example, "12" sets the size to 12,
										// while "0" or "500" stops the codes. pos is set to the
										// last digit because the loop advances it.
										if (size >= 1 && size <= (compactMode ? 30 : 300)) {
											len2 = size;
											pos = digitEnd - 1;
											break;
										}
										tokenOut = false;
										break;
									}
									// A command runs from '>' to the next unescaped '<' inside the
									// block. When logger is null, the command is skipped without
									// any effect.
									case '>': {
										int emark = pos;
										do {
											emark = pageLayout.indexOf('<',
													emark + 1);
										} while (isEscaped(pageLayout, emark));
										if (emark >= 0 && emark < end) {
											String command = pageLayout
													.substring(pos + 1, emark);
											if (logger != null) {
												final String cts = command
														.toLowerCase();
												if (cts.equals(StringLookup
														.lookup(30420))) {
													canvas.decrementUsage();
												} else if (!cts
														.startsWith(StringLookup
																.lookup(30423))
																&& (cts.endsWith(StringLookup
																		.lookup(5278))
																		|| cts.endsWith(StringLookup
																				.lookup(19272))
																				|| cts.endsWith(StringLookup
																						.lookup(18648))
																						|| cts.endsWith(StringLookup
																								.lookup(6159)))) {
													final String[] actions = splitOnce(
															command, '|', false);
													String directory = StringLookup
															.lookup(1600);
													if (actions[0]
															.startsWith(StringLookup
																	.lookup(6164))) {
														directory = "";
													}
													String command2 = directory
															+ actions[0];
													if (actions[1] != null) {
														command2 += StringLookup
																.lookup(11077)
																+ directory
																+ actions[1];
														if (actions[1]
																.indexOf(StringLookup
																		.lookup(30425)) >= 0) {
															logger.markLink(
																	directory
																	+ actions[1],
																	(Component) canvas);
														}
													}
													canvas.layoutTextStyled(
															command2, defaultFont2,
															null, canvas
															.incrementUsage(),
															width);
												} else if (cts.endsWith(StringLookup
														.lookup(30436))
														|| cts.endsWith(StringLookup
																.lookup(30440))) {
													try {
														if (!compactMode) {
															if (command
																	.startsWith(StringLookup
																			.lookup(30445))) {
																logger.stopAll();
															} else {
																logger.loadSound(command).play();
															}
														}
													} catch (final Exception e) {
														AppContext.logError(StringLookup
																.lookup(30448)
																+ command
																+ StringLookup
																.lookup(2375)
																+ e);
													}
												} else if (cts.equals(StringLookup
														.lookup(29796))) {
													canvas.layoutText(
															blankText4,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(29804))) {
													canvas.layoutText(
															blankText5,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(30407))) {
													canvas.layoutText(
															blankText6,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(30481))) {
													canvas.layoutText(
															blankText7,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(30489))) {
													if (!compactMode) {
														// This changes the local visible, so it overrides
														// the caller's value at the final setAllVisible.
														visible = false;
													}
												} else if ((cts.startsWith(StringLookup
														.lookup(30497))
														|| cts.startsWith(StringLookup
																.lookup(30512)))
														&& !compactMode) {
													final StringTokenizer st = new StringTokenizer(
															command.substring(1),
															StringLookup.get(11077));
													try {
														st.nextToken();

														final String iName = st.nextToken();
														final String ySrc = st.nextToken();
														final String yAudio = st.nextToken();
														final String yTarget = st.nextToken();
														final int yW = Integer.parseInt(st.nextToken());
														final int yH = Integer.parseInt(st.nextToken());
														final int yHint = Integer.parseInt(st.nextToken());
														final int yL = Integer.parseInt(st.nextToken());
														final int yT = Integer.parseInt(st.nextToken());
														final int z = Integer.parseInt(st.nextToken());
														final String blinkText = st.nextToken();

														String yUrl = null;
														Color yFont = null;
														Color yBg = null;
														int yMX = 0;
														int yMY = 0;
														int yColor = 0;

														if (st.hasMoreTokens()) {
															yUrl = st.nextToken();
															yFont = parseColor(st.nextToken());
															yBg = parseColor(st.nextToken());
															yMX = Integer.parseInt(st.nextToken());
															yMY = Integer.parseInt(st.nextToken());
															yColor = Integer.parseInt(st.nextToken());
														}

														addImage(iName, ySrc, yAudio, yTarget,
																yW, yH, yHint, yL, yT, z,
																blinkText, yUrl, yFont, yBg,
																yMX, yMY, yColor);
													} catch (final Exception e) {
														e.printStackTrace();
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30526)) && !compactMode) {
													String command3 = cts.substring(StringLookup
															.lookup(30526).length());
													final boolean activate = command3
															.startsWith(StringLookup.get(2160));
													if (activate) {
														command3 = command3.substring(1);
													}
													// An empty id uses the newly allocated one.
													// alignment always records the allocated id, even
													// when an explicit id was given.
													final ParsedValues items = parseNamedValues(
															command3, false, 1);
													final String idText = items.segments[0];
													final short itemId = allocateId();

													int id;

													if (idText.length() > 0) {
														id = Integer
																.parseInt(idText);
													} else {
														id = itemId;
													}

													alignment = itemId;

													canvas.addEntry(id,
															itemId, items.options);

													canvas.layoutText(blankText8,
															defaultFont2,
															intToColor(id), width);

													if (activate) {
														canvas.entryHandler.activate(id, itemId, true);
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30536))) {
													final ParsedValues items = parseNamedValues(
															command.substring(
																	StringLookup
																	.lookup(30536)
																	.length()),
																	false, 2);
													final String inName = items.segments[0];
													String cmd = "";
													if (items.segments.length > 1) {
														cmd = encodeText(items.segments[1]);
													}

													int id;
													if (inName.length() > 0) {
														id = Integer
																.parseInt(inName);
													} else {
														id = allocateId();
													}
													canvas.addLink(
															id,
															cmd,
															len2,
															items.options,
															color);

													final Font font = namedFontFromFlags(
															name, b, i,
															len2);

													canvas.layoutText(
															blankText9,
															font, intToColor(id),
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30548))) {
													final ParsedValues parts = parseNamedValues(
															command.substring(
																	StringLookup
																	.lookup(30548)
																	.length(),
																	command.length() - 1),
																	true, 2);

													final int mode = Integer
															.parseInt(encodeText(parts.segments[0]));

													final String inName = parts.segments[1];

													final ChoiceWidget choice = ChoiceWidget
															.create(mode,
																	parts.options,
																	this,
																	namedFontFromFlags(
																			name,
																			b,
																			i,
																			len2));

													int id;
													if (inName.length() > 0) {
														id = Integer
																.parseInt(inName);
													} else {
														id = allocateId();
													}
													final Font font = namedFontFromFlags(
															name, b, i,
															len2);

													canvas.entries
													.put(new Integer(
															id),
															choice);

													canvas.layoutText(
															widgetMarker,
															font,
															intToColor(id),
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30557))) {
													final ParsedValues items = parseNamedValues(
															command.substring(
																	StringLookup
																	.lookup(30557)
																	.length()),
																	true, 2);

													final String data = encodeText(items.segments[0]);

													final String inName = items.segments[1];

													int id;
													if (inName.length() > 0) {
														id = Integer
																.parseInt(inName);
													} else {
														id = allocateId();
													}
													final Font font = namedFontFromFlags(
															name, b, i,
															len2);

													canvas.createComponent(
															id,
															data,
															font,
															items.options);

													canvas.layoutText(
															blankText10,
															font,
															intToColor(id),
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30566))) {
													final String items2 = command
															.substring(StringLookup
																	.lookup(30566)
																	.length());

													final Hashtable it3 = AppContext
															.parseTable(StringLookup
																	.lookup(2632)
																	+ items2
																	+ StringLookup
																	.lookup(2632));

													final Integer inName = (Integer) it3
															.get(StringLookup
																	.lookup(26930));
													int key2;
													if (inName != null
															&& inName
															.intValue() > 0) {
														key2 = inName
																.intValue();
													} else {
														key2 = allocateId();
													}

													final Font font = namedFontFromFlags(
															name, b, i,
															len2);

													canvas.createWidget(
															key2,
															font,
															it3);

													canvas.layoutText(
															tableMarker,
															font,
															intToColor(key2),
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30575))) {
													final String chartMarkup = command
															.substring(StringLookup
																	.lookup(30575)
																	.length());

													final Hashtable tokens = AppContext
															.parseTableWith(
																	StringLookup
																	.lookup(11077)
																	+ chartMarkup
																	+ StringLookup
																	.lookup(11077),
																	'|',
																	'=');

													final Font font = namedFontFromFlags(
															name,
															b,
															i,
															len2);

													final ChartBars chartBars = new ChartBars(
															logger,
															canvas,
															font,
															color,
															resolveFlag((flags & 1) != 0));

													chartBars.setValues(tokens);

													final ChartBars.ChartBar yBars[] = chartBars
															.getBars();

													// Each bar gets its own id and its own marker, so
													// the canvas can find every bar separately.
													for (int yTmp = 0; yTmp < yBars.length; ++yTmp) {
														final short idx2 = allocateId();
														canvas.entries
														.put(new Integer(
																idx2),
																yBars[yTmp]);
														canvas.layoutText(
																barMarker,
																font,
																intToColor(idx2),
																width);
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30587))) {
													final String slotS = cts.substring(StringLookup
															.lookup(30587)
															.length());

													String command2;
													Color color3 = color;
													int slot = AppContext
															.parseIntOr(
																	slotS,
																	-1);
													// A non-numeric slot is registered by name and gets
													// a Slot entry. Numeric slots are grouped in steps
													// of 25. For example, 30 selects blankText27 and 80
													// selects blankText29.
													if (slot < 0) {
														command2 = blankText30;
														final short slotId = registerId(slotS);
														canvas.entries
														.put((int) slotId,
																new Slot());
														color3 = intToColor(slotId);
													} else if (slot <= 25) {
														command2 = blankText26;
													} else if (slot <= 50) {
														command2 = blankText27;
													} else if (slot <= 75) {
														command2 = blankText28;
													} else {
														command2 = blankText29;
													}
													canvas.layoutText(
															command2,
															defaultFont2,
															color3, width);
												} else if (cts.startsWith(StringLookup
														.lookup(30603))) {
													name = cts.substring(StringLookup
															.lookup(30603)
															.length());
												} else if (cts.startsWith(StringLookup
														.lookup(30610))) {
													if (cts.substring(StringLookup
															.lookup(30610)
															.length())
															.startsWith(StringLookup
																	.lookup(19465))) {
														canvas.layoutText(
																blankText25,
																defaultFont2,
																color,
																width);
													} else {
														canvas.layoutText(
																blankText24,
																defaultFont2,
																color,
																width);
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30631))) {
													try {
														final Backdrop newBackdrop = Backdrop
																.parse(command
																		.substring(StringLookup
																				.lookup(30631)
																				.length()));
														setActiveEvent(new BackdropItem(
																newBackdrop,
																null,
																canvas));
														canvas.repaint();
													} catch (final Exception e) {
														e.printStackTrace();
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30652))) {
													final String toolSv = command.substring(StringLookup
															.lookup(30652)
															.length());

													setMessage(toolSv);
												} else if (cts.startsWith(StringLookup
														.lookup(30673))) {
													try {
														final String toAdd = command.substring(StringLookup
																.lookup(30673)
																.length());

														final String cItems = toAdd
																.startsWith(StringLookup
																		.lookup(11077)) ? toAdd
																				: StringLookup
																				.lookup(30682)
																				+ toAdd;

														final ChatWindow chatWindow = contentSource instanceof ChatWindow ? (ChatWindow) contentSource
																: null;

														final PageSet cSource = chatWindow == null ? null
																: chatWindow
																.getSource();

														final Hashtable it3 = AppContext
																.parseTableWith(
																		cItems
																		+ StringLookup
																		.lookup(11077),
																		'|',
																		':');

														if (StringLookup
																.lookup(30685)
																.equals(it3
																		.get(StringLookup
																				.lookup(4917)))) {
															setActiveEvent(new ChoiceAction(
																	logger,
																	it3));
														} else if (StringLookup
																.lookup(30694)
																.equals(it3
																		.get(StringLookup
																				.lookup(4917)))) {
															setActiveEvent(new ToggleAction(
																	logger,
																	it3));
														} else if (StringLookup
																.lookup(30700)
																.equals(it3
																		.get(StringLookup
																				.lookup(4917)))) {
															setActiveEvent(new LinkAction(
																	logger,
																	it3));
														} else {
															final EmbeddedItem yEmbeddedItem = new CustomItem(
																	logger,
																	cSource, it3);

															embeddedItems
															.add(yEmbeddedItem);

															canvas.layoutText(
																	chartMarker,
																	defaultFont2,
																	intToColor(yEmbeddedItem
																			.getSlot()),
																			width);
														}
													} catch (final Exception e) {
														e.printStackTrace();
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30712))) {
													canvas.layoutText(
															blankText1,
															defaultFont2, color,
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30728))) {
													canvas.layoutText(
															blankText2,
															defaultFont2, color,
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30742))) {
													// Flag 4 is set only while this one layout call
													// runs. The finally block clears it even if the call
													// throws.
													addFlag(4);
													try {
														canvas.layoutText(
																blankText2,
																defaultFont2, color,
																width);
													} finally {
														removeFlag(4);
													}
												} else if (cts.startsWith(StringLookup
														.lookup(30765))) {
													backdrop = null;
												} else if (cts.startsWith(StringLookup
														.lookup(30781))) {
													backdrop = Backdrop
															.parse(command.substring(StringLookup
																	.lookup(30781)
																	.length()));
												} else if (cts.startsWith(StringLookup
														.lookup(30794))) {
													final PropertyImage background = logger
															.loadImage(command
																	.substring(StringLookup
																			.lookup(30794)
																			.length()));
													colorFor(
															background,
															0);
												} else if (cts.startsWith(StringLookup
														.lookup(30804))) {
													colorFor(
															(PropertyImage) null,
															0);
												} else if (cts.startsWith(StringLookup
														.lookup(30817))) {
													canvas.layoutText(
															command.substring(StringLookup
																	.lookup(30817)
																	.length()),
																	defaultFont2,
																	shadowColor,
																	width);
												} else if (cts.startsWith(StringLookup
														.lookup(30833))) {
													canvas.layoutText(
															blankText3,
															defaultFont2, color,
															width);
												} else if (cts.startsWith(StringLookup
														.lookup(30847))
														&& !compactMode) {
													canvas.selectView(cts
															.substring(StringLookup
																	.lookup(30847)
																	.length()));
												} else if (cts.startsWith(StringLookup
														.lookup(30859))
														&& !compactMode) {
													canvas.showView(cts
															.substring(StringLookup
																	.lookup(30859)
																	.length()));
												} else if (cts.equals(StringLookup
														.lookup(30869))) {
													canvas.layoutText(
															blankText23,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(30878))) {
													canvas.layoutText(
															beginMarker,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(30886))) {
													canvas.layoutText(
															anchorMarker,
															defaultFont2,
															Color.black, width);
												} else if (cts.equals(StringLookup
														.lookup(30895))) {
													canvas.layoutText(
															blankText18,
															defaultFont2,
															Color.black, width);
												} else if (cts.startsWith(StringLookup
														.lookup(30906))) {
													canvas.layoutText(
															cts,
															null,
															null, width);
												} else if (cts.equals(StringLookup
														.lookup(30913))) {
													canvas.layoutText(
															blankText15,
															defaultFont2,
															Color.black, width);
												} else if (cts.startsWith(StringLookup
														.lookup(30924))) {
													canvas.layoutText(
															blankText22,
															defaultFont2,
															Color.black, width);
												} else if (cts.startsWith(StringLookup
														.lookup(30929))) {
													Color trigger = Color.black;
													final String align = cts.substring(4);
													if (!align.isEmpty()) {
														final short alignId = allocateId();
														final Hashtable it3 = AppContext
																.parseTableWith(
																		StringLookup
																		.lookup(11077)
																		+ align
																		+ StringLookup
																		.lookup(11077),
																		'|',
																		'=');
														canvas.entries
														.put(new Integer(
																alignId),
																new RowSpec(
																		it3));
														trigger = intToColor(alignId);
													}

													canvas.layoutText(
															blankText21,
															defaultFont2,
															trigger, width);
												} else if (cts.equals(StringLookup
														.lookup(30934))) {
													// Bit 1 of flags is toggled, set or cleared by these
													// three commands. The chart command above reads this
													// bit.
													flags ^= 1;
												} else if (cts.equals(StringLookup
														.lookup(30947))) {
													flags |= 1;
												} else if (cts.equals(StringLookup
														.lookup(30961))) {
													removeFlag(1);
												} else if (cts.equals(StringLookup
														.lookup(30975))
														|| cts.equals(StringLookup
																.lookup(30983))) {
													// These two commands switch the canvas's own
													// autoRepaint, while the next two switch this
													// panel's field.
													canvas.autoRepaint = false;
												} else if (cts.equals(StringLookup
														.lookup(30995))
														|| cts.equals(StringLookup
																.lookup(31003))) {
													canvas.autoRepaint = true;
												} else if (cts.equals(StringLookup
														.lookup(31015))
														|| cts.equals(StringLookup
																.lookup(31025))) {
													autoRepaint = false;
												} else if (cts.equals(StringLookup
														.lookup(31038))
														|| cts.equals(StringLookup
																.lookup(31048))) {
													autoRepaint = true;
												} else if (cts.equals(StringLookup
														.lookup(31061))) {
													boldEnabled = false;
												} else if (cts.equals(StringLookup
														.lookup(31070))) {
													boldEnabled = true;
												} else if (cts.equals(StringLookup
														.lookup(31079))) {
													italicEnabled = false;
												} else if (cts.equals(StringLookup
														.lookup(31092))) {
													italicEnabled = true;
												} else if (cts.startsWith(StringLookup
														.lookup(31105))) {
													try {
														applyOption(Integer.parseInt(cts
																.substring(StringLookup
																		.lookup(31105)
																		.length())));
													} catch (final Exception e) {
														// ignore a malformed value
													}
												} else if (cts.startsWith(StringLookup
														.lookup(31122))) {
													logger.dispatch(
															command
															.substring(StringLookup
																	.lookup(31122)
																	.length()),
																	this, "", "");
												} else if (cts.startsWith(StringLookup
														.lookup(31136))) {
													canvas.layoutText(
															blankText31,
															null, null, width);
												} else if (cts.startsWith(StringLookup
														.lookup(31148))) {
													columnCount |= 2;
													int count = 1;
													final int comma = cts
															.indexOf(StringLookup
																	.lookup(11077));
													// The count is read between the separator and the
													// last character, and it is never less than 1. A
													// value that does not parse keeps the count at 1.
													if (comma > 0) {
														try {
															count = Math
																	.max(count,
																			Integer.parseInt(cts
																					.substring(
																							comma + 1,
																							cts.length() - 1)));
														} catch (final Exception e) {
															// keep the default count
														}
													}
													final Font font = namedFontFromFlags(
															name, b, i,
															len2);

													canvas.layoutText(
															blankText32,
															font,
															intToColor(count),
															width);
												} else if (cts.equals(StringLookup
														.lookup(31161))) {
													canvas.layoutText(
															blankText19,
															null, color, width);
												} else if (cts.equals(lock)) {
													canvas.layoutText(
															blankMarker,
															null, null, width);
												} else if (cts.startsWith(StringLookup
														.lookup(31178))) {

													final String cmd2 = command
															.substring(StringLookup
																	.lookup(31178)
																	.length());

													final String id = cmd2
															.substring(0,
																	cmd2.indexOf('}'));

													final int tagLen = pos
															+ command
															.length()
															+ 2;

													final int gap = !pageLayout
															.substring(
																	pos + 1,
																	tagLen + 1)
																	.endsWith(StringLookup
																			.lookup(8271))
																			? 1
																					: 0;

													final String yEl = id;

													int yEnd = pageLayout.indexOf(
															command, tagLen + 1);

													String yValue = pageLayout
															.substring(
																	tagLen
																	+ (gap != 0 ? 0
																			: 1),
																			yEnd - 1)
																			.toString();

													if (gap != 0) {
														yValue = StringLookup
																.lookup(8271)
																+ yValue;
													}

													// A degree sign just before the closing tag belongs
													// to the markup, so it is removed from the value.
													if (pageLayout
															.charAt(yEnd - 2) == '\u00b0') {
														yValue = yValue
																.substring(
																		0,
																		yValue.length() - 1);
													}

													setAttribute(yEl,
															yValue);

													// continue after the closing tag
													end = yEnd
															+ command
															.length()
															+ 1;
													// end now points past the closing tag, so the j =
													// end step below skips the whole tagged value.
													tokenOut = false;
												} else if (!cts
														.startsWith(StringLookup
																.lookup(30423))) {
													if (cts.equals(StringLookup
															.lookup(31191)) && !compactMode) {
														alignment = 0;
													} else if (!cts
															.startsWith(StringLookup
																	.lookup(31201))) {
														String prefix = "";

														if (command
																.length() >= 2
																&& command
																.charAt(0) == '_') {
															prefix = command
																	.substring(
																			0,
																			2);
															command = command
																	.substring(2);
														}

														final String[] actions = splitOnce(
																command, '|', true);

														// Without a '|', the whole command is the action and
														// the item text takes the default.
														if (actions[1] == null) {
															actions[1] = actions[0];
															actions[0] = StringLookup
																	.lookup(31203);
														}

														final String itemStr = actions[0];
														String value = "";

														String[] parts = {
																null,
																actions[1] };

														// each part gets its unescaped quotes replaced by the item text
														while (parts[1] != null) {
															if (parts[0] != null) {
																value += StringLookup
																		.lookup(11077);
															}
															parts = splitOnce(
																	parts[1],
																	'|',
																	true);
															String part = parts[0];

															int quote = -1;
															do {
																quote = part
																		.indexOf(
																				'"',
																				quote + 1);
																if (quote >= 0
																		&& !isEscaped(
																				part,
																				quote)) {
																	part = part
																			.substring(
																					0,
																					quote)
																					+ itemStr
																					+ part
																							.substring(quote + 1);
																	// This moves the search past the inserted text so it
																	// is not scanned again. For example, with item "ab"
																	// put in at index 3, quote becomes 4 and the next
																	// search starts at 5.
																	quote += itemStr
																			.length()
																			- 1;
																}
															} while (quote >= 0);

															value += part;
														}

														// All words of one link share this usage id, so they
														// act as a single link.
														final short xxTmp = canvas
																.incrementUsage();

														final char delimArr[] = new char[] {
																' ', '-' };

														final Vector words = new Vector();

														words.add(actions[0]);

														// Words are split first on spaces, then on hyphens.
														// Each delimiter stays at the end of the piece
														// before it. For example, "a b-c" becomes "a ", "b-"
														// and "c". A piece that is inserted is visited again
														// by the same pass.
														for (int ctmp = 0; ctmp < delimArr.length; ++ctmp) {
															for (int jtmp = 0; jtmp < words
																	.size(); ++jtmp) {
																final String its[] = splitOnce(
																		(String) words
																		.get(jtmp),
																		delimArr[ctmp],
																		true);
																if (its[1] != null) {
																	words
																	.setElementAt(
																			its[0]
																					+ delimArr[ctmp],
																					jtmp);
																	words
																	.insertElementAt(
																			its[1],
																			jtmp + 1);
																} else {
																	words
																	.setElementAt(
																			its[0],
																			jtmp);
																}
															}
														}

														for (int l = 0; l < words
																.size(); ++l) {
															final String str = encodeText((String) words
																	.elementAt(l));
															final Font font = namedFontFromFlags(
																	name, b, i,
																	len2);

															canvas.layoutTextStyled(
																	"\u657a"
																	+ prefix
																	+ filterText(
																			str,
																			true,
																			font)
																			+ '\u657a'
																			+ value,
																			font, color,
																			xxTmp, width);
														}
													}
												}
											}
											// pos is moved to the closing '<', and the loop's
											// increment then steps past it.
											pos = emark;
											break;
										}
										tokenOut = false;
										break;
									}
									// A doubled R, G or B picks the matching configured color
									// field. A single letter falls through and is looked up by its
									// code, like the other letters.
									case 'B':
									case 'G':
									case 'R':
										if (pos + 1 < end
												&& pageLayout.charAt(pos + 1) == c2) {
											++pos;
											color = colorByCode(c2 == 'R' ? fontName
													: c2 == 'G' ? cancelLabel
															: c2 == 'B' ? blueCode
																	: String.valueOf(c2));
											break;
										}
									case 'A':
									case 'C':
									case 'D':
									case 'E':
									case 'K':
									case 'L':
									case 'M':
									case 'N':
									case 'O':
									case 'P':
									case 'W':
									case 'Y':
										color = colorByCode(String
												.valueOf(c2));
										break;
									case '[': {
										final int colmark = pageLayout
												.indexOf(']', pos + 1);
										// A bracketed color must close before the end of the block
										// and must parse. Otherwise the style codes stop.
										if (colmark >= 0 && colmark < end) {
											Color c35 = parseColor(pageLayout
													.substring(pos + 1, colmark));
											if (c35 != null) {
												pos = colmark;
												color = c35;
												break;
											}
										}
										tokenOut = false;
										break;
									}
									// Lowercase b and i only switch bold or italic off. p also
									// clears flag bit 1.
									case 'b':
										b = 0;
										break;
									case 'i':
										i = 0;
										break;
									case 'm':
										break;
									case 'p':
										b = 0;
										i = 0;
										removeFlag(1);
										break;
									case 'r':
										color = background2;
										len2 = defaultSize;
										break;
									default:
										tokenOut = false;
										break;
									}
								}
								// The loop's ++j then steps past the closing marker. When the
								// closing marker is a section mark, it is skipped too, which is
								// why the reset below is done here instead.
								j = end;

								if (isLastStyle) {
									name = StringLookup.get(1431);
									b = 0;
									i = 0;
									len2 = defaultSize;
									color = background2;
									flags = 0;
								}
								break;
							}
							default:
								break;
							}
							break;
						// Pending text is flushed before the page break so that it stays on the
						// current page.
						case '#':
							if (where.length() > 0) {
								Font font = namedFontFromFlags(name, b, i, len2);
								canvas.layoutTextStyled(filterText(
										where.toString(), true, font), font,
										color, (short) 0, width);
							}
							where = new StringBuffer(20);
							canvas.drawEmptyPage();
							break;
						// A backslash adds the next character literally. A trailing backslash adds
						// nothing.
						case '\\':
							++j;
							if (j < len) {
								where.append(pageLayout.charAt(j));
							}
							break;
						default:
							// A single pending space is laid out on its own before a new word
							// starts.
							if (where.length() == 1 && where.charAt(0) == ' ') {
								canvas.layoutText(StringLookup.get(3141),
										namedFontFromFlags(name, b, i, len2),
										color, width);
								where = new StringBuffer(20);
							}
							where.append(c);
							break;
						}
					}
					if (where.length() > 0) {
						Font font = namedFontFromFlags(name, b, i, len2);
						canvas.layoutTextStyled(filterText(where.toString(),
								true, font), font, color, (short) 0, width);
					}
					// A numbered span that is still open at the end of the text is closed here.
					if (csr != 0) {
						canvas.layoutText(StringLookup.get(30417), null, background2, width);
					}

					if (paintNow) {
						reset();
					}
				} catch (final Exception e) {
					AppContext.logError(StringLookup.get(31218) + e);
					e.printStackTrace();
				}
			}
			canvas.setAllVisible(visible);
			allowEdit = false;
			canvas.repaint();
		}
	}

}
