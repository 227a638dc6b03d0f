/*
 * Draws and runs a four-seat card table on a fixed 240 by 320 canvas, and turns key and widget
 * events into moves sent through the CardTable state object. startGame cuts the images and builds
 * the widgets once, guarded by the static isLoaded flag, then resets per-hand state on every call.
 * enterRoom applies a room message to that state and then calls startGame. While settingsOpen is
 * set, paint draws the paged settings menu; otherwise it draws avatars, names, countdown, played
 * cards, the overlay of button rows and key hints. keyPressed and keyReleased route keys to the
 * settings menu, the overlay or digit shortcuts, all ending in onItemPressed. onTick turns elapsed
 * milliseconds into whole countdown seconds under tickLock, which resetTimer shares.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import room.GLWorld;

/**
 * 游戏主界面.
 */
public final class GameScreen extends Canvas implements RoomListener, QuitListener,
		CommandListener, SignalListener {

	// 上级视图指针
	public GameApp app;
	// 游戏界面主要控制对象指针
	private GLWorld world;
	// 操作按钮条
	public ButtonRow topRow;
	// 主界面底部菜单按钮条
	public ButtonRow bottomRow;
	// 主界面手牌栏
	public CardHand handRow;
	// 主界面控制按钮
	public Button actionButtons[];
	// 主界面菜单按钮
	public Button menuButtons[];
	// 主界面控件窗口
	public TableOverlay overlay;
	// 是否显示提示图片
	public boolean waiting = false;
	// 聊天窗口是否打开
	public boolean chatOpen;
	// 倒计时所在座位
	public int timerSeat;
	// 是否已经初始化
	private static boolean isLoaded = false;
	// 是否显示倒计时
	public boolean ticking;
	// 游戏界面数据对象
	private CardTable state;
	// 聊天控制窗口
	public ChatWindow chatWindow;
	// 游戏图标资源
	public static Image gameImages[];
	// 头像图标
	private Image avatars[];
	// 头像位置
	private Rect avatarRects[];
	// 玩家名字位置
	private Rect labelRects[];
	// 倒计时位置
	public Rect[] timerPositions;
	// 行高
	public static int rowHeight;
	// 列宽
	public static int cellWidth;
	/**
	 * A quarter of the room image width and its full height; used to place avatars, names, timers
	 * and played cards.
	 */
	private static int cardWidth;
	private static int cardHeight;
	// 菜单按钮图标
	private Image menuIcons[][];
	/**
	 * Size of one cell in the 6 by 2 menu icon grid cut in loadImages.
	 */
	private static int menuIconWidth, menuIconHeight;
	// 操作按钮图标
	private Image actionIcons[][];
	/**
	 * Size of one cell in the 4 by 3 action icon grid.
	 */
	private static int actionIconWidth, actionIconHeight;
	// 手牌栏切换按钮
	private Image handIcons[];
	// 头像状态图标
	private Image statusIcons[];
	/**
	 * Half the width and the full height of the hand toggle strip.
	 */
	private static int handIconWidth, handIconHeight;
	// 提示图片
	private Image waitingImage;
	// 新消息闪烁图标
	private Image blinkIcon;
	/**
	 * Five slices built in loadImages: 0 and 1 alternate with blinkState, and 2 to 4 are drawn
	 * beside action buttons 1 to 3.
	 */
	private Image keyHintImages[];
	/**
	 * Flipped by blinkTick; picks key hint slice 0 or 1 in paintButtonHints.
	 */
	private boolean blinkState;
	// 是否播放动画
	public boolean flashIcon;
	// 游戏设置菜单
	public int[] labelX;
	/**
	 * Settings item y values; an item moved to a later page stores page times 1000 plus its screen
	 * y, so menuY / 1000 gives its page, with 0 meaning the first page.
	 */
	public int[] menuY;
	/**
	 * selectedItem indexes labelX and menuY; itemCount is 6 for a spectator and 7 for a seated
	 * player, set in openSettings.
	 */
	public int selectedItem, menuStartY, itemCount, buttonHeight;
	public boolean settingsOpen;
	/**
	 * sortMode saved when settings open; restored when the menu is cancelled.
	 */
	private int savedSortMode = 2;
	/**
	 * Number of settings pages computed in openSettings; 1 means no paging.
	 */
	private byte pageCount;
	private byte pageIndex;// 当前页码，从1开始
	/**
	 * Working copies edited while the settings menu is open; they reach Prefs and Draw.settings
	 * only when it is saved.
	 */
	private boolean allowSpectate;
	public boolean soundOn;
	public boolean chatDisabled;
	public boolean autoPlay;
	// leave dialog
	private Form quitForm;
	/**
	 * Created in startGame; showQuitForm adds them to its form and commandAction tells them apart
	 * by identity.
	 */
	private Command okCommand = null;
	private Command cancelCommand = null;
	private ChoiceGroup quitChoice = null;
	// settings form
	private Form helpForm;
	private ChoiceGroup settingsChoices;
	// 倒计时
	private int secondsLeft;
	/**
	 * 0 means no tick has been seen since the last reset, so the next onTick starts measuring from
	 * its own time stamp.
	 */
	private long lastTickTime = 0L;
	/**
	 * Milliseconds short of a full second, carried into the next onTick.
	 */
	private long tickRemainder = 0L;
	/**
	 * Guards secondsLeft, lastTickTime and tickRemainder between onTick and resetTimer.
	 */
	private Object tickLock;

	// 屏幕控制对象
	private Display display;

	/**
	 * Creates the table state with this screen as owner and the four timer slots; images and
	 * widgets are not built until startGame.
	 */
	public GameScreen(GLWorld world, GameApp app) {
		this.world = world;
		this.display = Display.getDisplay(this.world);
		this.app = app;
		this.state = new CardTable(this);
		this.tickLock = new Object();
		this.timerPositions = new Rect[4];
		Metrics.setup(this, true);
	}

	// load images
	private final void loadImages() throws IOException {
		// Uses the room image already held by the app if there is one, otherwise loads it from the
		// jar.
		Image image 		= app.roomImage != null ? app.roomImage : Draw
				.loadImage(getClass().getResourceAsStream("/roomres.png"), 4);
		cardWidth 			= image.getWidth() / 4;
		cardHeight 			= image.getHeight();
		// 分解头像图标
		avatars 			= Draw.splitRow(image, image.getWidth() / 5, image
				.getHeight(), 5, 0);
		// Indices used below: 0 sets the cell grid, 1 is the chat blink icon, 2 action icons, 3
		// menu icons, 4 the key hint strip, 5 the hand toggle, 6 status icons and 7 the waiting
		// image.
		gameImages 			= Draw.loadImages(getClass().getResourceAsStream(
				"/gameres.png"));
		// 计算牌面布局
		rowHeight 			= gameImages[0].getHeight() / 4;
		cellWidth 			= gameImages[0].getWidth() / 14;
		// 手牌栏切换图标
		image 				= gameImages[5];
		handIconWidth 		= image.getWidth() / 2;
		handIconHeight 		= image.getHeight();
		handIcons 			= Draw.splitRow(image, handIconWidth, handIconHeight, 2, 0);
		// 菜单按钮
		image 				= gameImages[3];
		menuIconWidth 		= image.getWidth() / 6;
		menuIconHeight 		= image.getHeight() / 2;
		// Indexed [column][row] as startGame reads it: menu button i takes column i - 1, with rows
		// 0 and 1 as its two images.
		menuIcons 			= Draw.splitGrid(image, menuIconWidth,
				menuIconHeight, 6, 2);
		// 控制按钮
		image 				= gameImages[2];
		actionIconWidth 	= image.getWidth() / 4;
		actionIconHeight 	= image.getHeight() / 3;
		// Each action button i takes column i, with rows 0, 1 and 2 as its images.
		actionIcons 		= Draw.splitGrid(image, actionIconWidth, actionIconHeight, 4, 3);
		// 头像状态图标
		image 				= gameImages[6];
		statusIcons 		= Draw.splitRow(image, image.getWidth() / 2, image.getHeight(), 2, 0);
		// 新消息闪烁图标
		blinkIcon 			= gameImages[1];
		// 提示图片
		waitingImage 		= gameImages[7];
		// 分解按键提示图标
		Image frame 		= gameImages[4];
		// Five key hint slices are cut from one strip. Slices 0 and 1 are 14 px wide, taken at x 0
		// and 14. Slices 2 to 4 are 9 px wide, taken at 28, 37 and 46: for i = 3 the offset is -(1
		// * 9) - 28 = -37. Each slice is filled with the table colour first, so transparent pixels
		// match the background.
		keyHintImages 		= new Image[5];
		for (int i = 0; i < 5; i++) {
			keyHintImages[i] = Image.createImage(i < 2 ? 14 : 9, frame
					.getHeight());
			Graphics gg 	= keyHintImages[i].getGraphics();
			gg.setColor(0x66c473);
			gg.fillRect(0, 0, i < 2 ? 14 : 9, frame.getHeight());
			gg.drawImage(frame, i < 2 ? -i * 14 : -(i - 2) * 9 - 28, 0, Graphics.TOP | Graphics.LEFT);
		}
		// 强制垃圾回收一次
		System.gc();
	}

	/**
	 * Returns false if loadImages threw, but the widget block still runs. The block runs only
	 * while the static isLoaded is false, and the flag is set at its end, so later calls, from any
	 * instance, only reset per-hand state.
	 */
	public final boolean startGame() {
		boolean ok = true;
		// 初始化图像资源和其他游戏供选数据
		if (!isLoaded) {
			// 初始化图像资源
			try {
				loadImages();
			} catch (Exception e) {
				ok = false;
			}
			// 创建临时坐标对象
			Rect bounds = new Rect(0, 0);
			// 创建模态窗口层对象
			overlay = new TableOverlay(this);
			// One Rect is reused; it is reset before each widget is created from it.
			bounds.set(0, 0, 240, rowHeight * 2);
			// 创建手牌条
			handRow = new CardHand(bounds, 13);
			handRow.cardCount = 13;
			handRow.framed = false;
			handRow.setListener(this);
			state.hand = handRow.items;
			// Lays the 13 hand cards left to right, cellWidth apart: x is 0, cellWidth, 2 *
			// cellWidth and so on. All start hidden until a hand is dealt.
			for (int i = 0, offset = 0; i < state.hand.length; i++) {
				bounds.set(offset, 0, cellWidth, rowHeight);
				state.hand[i].setup(54, bounds, true);
				state.hand[i].visible = false;
				state.hand[i].setListener(this);
				handRow.add(state.hand[i]);
				offset += cellWidth;
			}
			// 创建各家出牌
			state.playedCards = new Card[4][5];
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					state.playedCards[i][j] = new Card(this);
				}
			}
			// 创建底栏按钮条，包括菜单按钮和手牌栏切换按钮
			bounds.set(0, 320 - menuIconHeight, 240, menuIconHeight);
			bottomRow = new ButtonRow(bounds);
			bottomRow.framed = false;
			bottomRow.setListener(this);
			menuButtons = new Button[7];
			// 手牌栏切换按钮
			bounds.x = 0;
			bounds.y = 320 - handIconHeight;
			bounds.width = handIconWidth;
			bounds.height = handIconHeight;
			// Button 0 opens the menu and sits at the bottom-left corner; it is visible only while
			// the menu buttons are hidden.
			menuButtons[0] = new Button(bounds);
			menuButtons[0].setImages(handIcons[1], handIcons[0], handIcons[1], null);
			bottomRow.add(menuButtons[0]);
			// 主界面菜单按钮
			for (int i = 1; i < menuButtons.length; i++) {
				bounds.x = (i - 1) * menuIconWidth;
				bounds.y = 320 - menuIconHeight;
				bounds.width = menuIconWidth;
				bounds.height = menuIconHeight;
				menuButtons[i] = new Button(bounds);
				menuButtons[i].setImages(menuIcons[i - 1][0], menuIcons[i - 1][1],
						null, null);
				menuButtons[i].visible = false;
				bottomRow.add(menuButtons[i]);
			}
			// create top row with ready button and action buttons
			topRow = new ButtonRow(bounds);
			topRow.framed = false;
			topRow.setListener(this);
			actionButtons = new Button[4];
			// All four action buttons start hidden; setBounds below positions them.
			for (int i = 0; i < actionButtons.length; i++) {
				actionButtons[i] = new Button();
				actionButtons[i].setImages(actionIcons[i][0], actionIcons[i][1], null,
						actionIcons[i][2]);
				actionButtons[i].visible = false;
				topRow.add(actionButtons[i]);
			}
			// Places the buttons above the bottom avatar (cardHeight), two hand rows and the
			// button itself, 5 px higher again: with cardHeight 40, rowHeight 30 and a 20 px
			// button, start_y is 320 - 40 - 60 - 20 - 5 = 195.
			int start_y = 320
					- cardHeight
					- rowHeight
					* 2
					- actionIconHeight;
			start_y = start_y - 5;
			// The ready button is centred on its own; buttons 1 to 3 share the same row.
			bounds.set((240 - actionIconWidth) / 2,
				start_y, actionIconWidth, actionIconHeight);
			actionButtons[0].setBounds(bounds);
			// Three buttons are centred as a group: with 60 px icons start_x is 30, so they sit at
			// 30, 90 and 150.
			int start_x = (240 - actionIconWidth * 3) / 2;
			bounds.set(start_x, start_y, actionIconWidth,
				actionIconHeight);
			for (int i = 1; i <= 3; i++) {
				bounds.set(start_x, start_y, actionIconWidth,
					actionIconHeight);
				actionButtons[i].setBounds(bounds);
				start_x += actionIconWidth;
			}
			// 头像位置
			avatarRects = new Rect[4];
			avatarRects[0] 	= new Rect(240 - cardWidth,
				(320 - cardHeight * 2
					- rowHeight * 2 - cardHeight) / 2 + cardHeight);
			avatarRects[1] 	= new Rect((240 - cardWidth) / 2, 320 - cardHeight);
			avatarRects[2] 	= new Rect(0, avatarRects[0].y);
			avatarRects[3] 	= new Rect((240 - cardWidth) / 2, 0);
			// Seat 0's timer x is the screen edge because paintCountdown anchors every seat but 2
			// on the right.
			timerPositions[0] = new Rect(240, avatarRects[0].y + cardHeight + Metrics.fontHeight, Metrics.fontHeight, Metrics.fontHeight + 2);
			timerPositions[1] = new Rect(avatarRects[1].x, 320 - Metrics.fontHeight, Metrics.fontHeight, Metrics.fontHeight + 2);
			timerPositions[2] = new Rect(avatarRects[2].x, avatarRects[2].y + cardHeight + Metrics.fontHeight, Metrics.fontHeight, Metrics.fontHeight + 2);
			timerPositions[3] = new Rect(avatarRects[3].x, avatarRects[3].y, Metrics.fontHeight, Metrics.fontHeight + 2);
			// 玩家名字位置
			labelRects 		= new Rect[4];
			labelRects[0] 	= new Rect(avatarRects[0].x - 20,
				avatarRects[0].y + 5);
			labelRects[1] 	= new Rect(avatarRects[1].x + 2,
				avatarRects[1].y - 70);
			labelRects[2] 	= new Rect(avatarRects[2].x + 20,
				avatarRects[2].y + 5);
			labelRects[3] 	= new Rect(avatarRects[3].x + 2,
				avatarRects[3].y + 20);
			// 添加上、中、下栏条
			overlay.add(topRow);// top
			overlay.add(handRow);// mid
			overlay.add(bottomRow);// bottom
			// 创建对话框按钮
			okCommand 		= new Command("确定", Command.OK, 1);
			cancelCommand 	= new Command("取消", Command.OK, 2);
			isLoaded 		= true;
		}
		// 初始化其他数据
		state.players[1].spectateFlag = new Prefs().allowSpectate ? 1 : 0;
		for (int i = 0; i < 13; i++) {
			state.hand[i].visible = false;
			state.hand[i].setSelected(false);
		}
		for (int i = 0; i < 4; i++) {
			state.players[i].playedCount = 0;
		}
		state.playing 	= false;
		state.bidLevel 	= 0;
		setMenuEnabled(false);
		hideButtons();
		// A seated player gets the ready button focused and a 60 second countdown on seat 1; a
		// spectator gets focus on the menu toggle and no ready button.
		if (state.watching == false) {
			setReadyVisible(true);
			topRow.select(actionButtons[0]);
			waiting = false;
		}
		if (state.watching == false) {
			timerSeat 	= 1;
			ticking = true;
			resetTimer();
		} else if (state.watching) {
			bottomRow.select(menuButtons[0]);
			setReadyVisible(false);
		}
		state.ready = false;
		return ok;
	}

	/**
	 * 进入房间并初始化游戏界面，成功后创建聊天窗口。
	 */
	public final boolean enterRoom(Message cfg) {
		synchronized (state) {
			int r = state.onStateMessage(cfg);
			if (r > 0 && r <= 4) {
				if (!startGame()) {
					return false;
				}
			} else {
				return false;
			}
		}
		app.gameState = state;
		createChat();
		if (Draw.settings.autoRaise && !state.watching)
			onItemPressed(actionButtons[0], Widget.PRESSED);
		return true;
	}

	// 显示游戏主界面
	public final void paint(Graphics g) {
		if (settingsOpen) {
			// 绘制标题
			Draw.drawBackground(g);
			g.setColor(0);
			Draw.drawTitle(g, "游戏设置");
			
			// An item is drawn only when its page equals done, where pageIndex 1 maps to 0 because
			// first-page items store plain y values.
			if (pageCount > 1) {
				byte done = (byte) (pageIndex == 1 ? 0 : pageIndex);
				if ((menuY[0] / 1000) == done) {
					Draw.drawOption(g, "按牌大小顺序", state.sortMode == 0,
							labelX[0], menuY[0], 0);
				}
				if ((menuY[1] / 1000) == done) {
					Draw.drawOption(g, "按牌花色顺序", state.sortMode == 1,
							labelX[1], menuY[1], 0);
	    		}
	    		// Subtracting pageIndex * 1000 gives the screen y: menuY 2035 on page 2 draws at
	    		// 35.
	    		if ((menuY[2] / 1000) == done) {
	    			Draw.drawOption(g, "按牌类型顺序", state.sortMode == 2,
	    				labelX[2], menuY[2] - (menuY[2] > 1000 ? pageIndex * 1000 : 0),
	    				0);
	    		}
	    		if ((menuY[3] / 1000) == done) {
	    			Draw.drawOption(g, "声音提示开", soundOn, labelX[3],
	    					menuY[3]
	    					            - (menuY[3] > 1000 ? pageIndex * 1000 : 0),
	    					1);
	    		}
	    		if ((menuY[4] / 1000) == done) {
	    			Draw.drawOption(g, "禁用聊天室", chatDisabled,
	    				labelX[4],
	    				menuY[4] - (menuY[4] > 1000 ? pageIndex * 1000 : 0),
	    				1);
	    		}
	    		if ((menuY[5] / 1000) == done) {
	    			Draw.drawOption(g, "匹配后自动举手", autoPlay, labelX[5],
	    					menuY[5]
	    					            - (menuY[5] > 1000 ? pageIndex * 1000 : 0),
	    					1);
	    		}
	    		if (!state.watching && itemCount >  6 && (menuY[6] / 1000) == done) {
	    			Draw.drawOption(g, "允许旁观", allowSpectate,
	    				labelX[6],
	    				menuY[6] - (menuY[6] > 1000 ? pageIndex * 1000 : 0),
	    				1);
	    		}
			} else {
				Draw.drawOption(g, "按牌大小顺序", state.sortMode == 0,
						labelX[0], menuY[0], 0);
				Draw.drawOption(g, "按牌花色顺序", state.sortMode == 1,
						labelX[1], menuY[1], 0);
				Draw.drawOption(g, "按牌类型顺序", state.sortMode == 2,
						labelX[2], menuY[2], 0);
				Draw.drawOption(g, "声音提示开", soundOn, labelX[3],
						menuY[3], 1);
				Draw.drawOption(g, "禁用聊天室", chatDisabled, labelX[4],
						menuY[4], 1);
				Draw.drawOption(g, "匹配后自动举手", autoPlay, labelX[5],
						menuY[5], 1);
				if (!state.watching && itemCount >  6) {
					Draw.drawOption(g, "允许旁观", allowSpectate,
							labelX[6], menuY[6], 1);
				}
			}
			
			// 绘制选择框
			Draw.drawFrame(g, labelX[selectedItem] - 2,
					menuY[selectedItem] - (menuY[selectedItem] > 1000 ? pageIndex * 1000 : 0) - 2,
					238,
					Metrics.lineHeight - 1);
			// 绘制底栏按钮
			Draw.drawButton(g, "确定", 2, 320 - buttonHeight, 60,
					buttonHeight - 1);
			Draw.drawButton(g, "返回", 178,
					320 - buttonHeight, 60,
					buttonHeight - 1);
			// 绘制页码提示
			Draw.drawPageIndicator(g, pageCount, pageIndex);
			// Returns so the table is not drawn behind the settings menu.
			return;
		}
		// 绘制背景
		g.setFont(Metrics.font);
		// Same colour that fills the key hint slices, so their transparent parts blend in.
		g.setColor(0x66c473);
		g.fillRect(0, 0, 240, 320);
		// 绘制头像和状态图标
		for (int i = 0; i < 4; i++) {
			// avatar % 2 picks one of the first two avatar images.
			g.drawImage(avatars[state.players[i].avatar % 2], avatarRects[i].x,
					avatarRects[i].y, Graphics.TOP | Graphics.LEFT);
			// Only states 2 and 4 get a status icon; other states show just the avatar.
			switch (state.players[i].state) {
			case 2:
				g.drawImage(statusIcons[0], avatarRects[i].x - 2,
						avatarRects[i].y + cardHeight - 9,
						Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawImage(statusIcons[1], avatarRects[i].x - 2,
						avatarRects[i].y + cardHeight - 9,
						Graphics.TOP | Graphics.LEFT);
				break;
			}
		}
		// 绘制昵称
		if (state.playing) {
			g.setColor(0);
			g.drawString(state.players[0].name,
					avatarRects[0].x + cardWidth,
					avatarRects[0].y + cardHeight, Graphics.TOP
							| Graphics.RIGHT);
			g.drawString(state.players[1].name,
					avatarRects[1].x + cardWidth, 320 - Metrics.fontHeight,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(state.players[2].name,
					avatarRects[2].x,
					avatarRects[2].y + cardHeight, Graphics.TOP
							| Graphics.LEFT);
			g.drawString(state.players[3].name,
					avatarRects[3].x + cardWidth,
					avatarRects[3].y, Graphics.TOP | Graphics.LEFT);
		}
		// 绘制倒计时
		if(ticking) {
			paintCountdown(g);
		}
		// 绘制各家出的牌
		paintCards(g);
		// 绘制按钮（包括菜单）
		if (overlay != null) {
			overlay.paint(g);
		}
		// tick increments blinkFrame about once a second, so the icon shows on even frames and
		// blinks.
		if (flashIcon) {
			if (blinkFrame % 2 == 0) {
				g.drawImage(blinkIcon, 238,
						4, Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (waiting) {
			paintWaiting(g);
		}
		// Key hints show only for a seated player when the countdown is on seat 1.
		if (!state.watching && timerSeat == 1) {
			paintButtonHints(g);
		}
	}

	/**
	 * 询问是否退出旁观，返回大厅。
	 */
	public final void confirmQuit() {
		Draw.confirm("提示", "你是否要退出旁观，返回大厅？", this, 2);
	}

	/**
	 * 显示退出栏，让用户选择请求退出或托管退出。
	 */
	private final void showQuitForm() {
		String message;
		if (null == quitForm) {
			quitForm = new Form("退出提示");
			quitForm.addCommand(okCommand);
			quitForm.addCommand(cancelCommand);
			quitForm.setCommandListener(this);
			String[] choices = new String[] { "请求退出", "托管退出" };
			quitChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, choices, null);
		}
		for (int i = quitForm.size() - 1; i >= 0; --i) {
			quitForm.delete(i);
		}
		if (state.quitRequests < 3) {
			message = "‘请求退出’将向其他玩家发出退出请求，大家都同意后才能退出游戏；‘托管退出’可以直接退出游戏，系统将为您自动出牌。";
		} else {
			message = "很抱歉，您不能再请求退出了，但可以选择托管退出。选择后退出游戏，系统将为您自动出牌。您确定要托管退出吗？";
		}
		if (state.quitRequests < 3) {
			quitForm.append(quitChoice);
		}
		quitForm.append(message);
		display.setCurrent(quitForm);
	}

	/**
	 * 处理退出栏和设置栏的命令。
	 * 
	 * @param command
	 *            按下的命令。
	 * @param displayable
	 *            命令所在的界面。
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// 播放按键音
		playClick();
		if (command == okCommand) {
			// 确定按钮
			if (displayable == quitForm) {
				if (state.quitRequests < 3
						&& quitChoice.getSelectedIndex() == 0) {
					// 如果是请求退出则发送请求退出消息
					state.sendExitRequest();
					Dialog waitingAlert = new Dialog();
					waitingAlert.showNotice("游戏提示", "退出请求已经发送。", this);
					return;
				}
				// 发送托管请求
				state.sendName();
				// 显示等待窗口
				Draw.showWaiting("正在发送托管退出消息。");
				return;
			} else if (displayable == helpForm) {
				// 保存用户更改
				saveSettings();
				display.setCurrent(this);
				return;
			}
		} else if (command == cancelCommand) {
			// 取消按钮
			display.setCurrent(this);
		}
	}

	// Dialog的消息回调函数，id为对话框编号，action为用户的选择。
	public final void handleDialogResult(int action, int id) {
		if (id == 2) {
			if (action == Dialog.NO) {
				display.setCurrent(this);
				return;
			}
			if (action == Dialog.YES) {
				if (state.sendQuitChoice(true)) {
					exitToMenu(true);
					return;
				}
				display.setCurrent(this);
				return;
			}
			if (action == Dialog.CLOSED) {
				exitToMenu(true);
				return;
			}
		} else if (id == 5) {
			if (action == Dialog.NO) {
				display.setCurrent(this);
				return;
			}
			if (action == Dialog.YES) {
				if (state.sendExitResult(false)) {
					exitToMenu(true);
					return;
				}
				display.setCurrent(this);
				return;
			}
		} else if (id == 4) {
			if (action == Dialog.NO) {
				// 取消退出
				display.setCurrent(this);
				return;
			}
			if (action == Dialog.YES) {
				// 请求托管退出
				state.sendName();
				// 显示等待窗口
				Draw.showWaiting("正在发送托管退出消息。");
				return;
			}
		} else {
			if (id == 3) {
				// 回应其他玩家的退出请求
				boolean accept = false;
				// Any action other than YES answers the request with false.
				if (action == Dialog.NO) {
					accept = false;
				} else if (action == Dialog.YES) {
					accept = true;
				}
				state.sendExitAnswer(accept);
				display.setCurrent(this);
				return;
			}
			if (id == 1) {
				exitToMenu(true);
				return;
			}
			if (id == 814) {
				if (action == Dialog.CLOSED) {
					Draw.host.display.setCurrent(this);
				}
				return;
			}
		}
	}

	/**
	 * Uses dialog id 2, so the reply is handled by the id 2 branch of handleDialogResult.
	 */
	public final void showMessage(String message) {
		Dialog messageDialog = new Dialog();
		messageDialog.showMessage("提示", message, this, 2);
	}

	public final void onChoice(Object selected, boolean isSet) {
	}

	/**
	 * Steps run in order: notify the app, close the state, stop drawing the countdown, then show
	 * the app screen.
	 */
	public final void exitToMenu(boolean broadcastUpdate) {
		app.onGameExit();
		state.close(broadcastUpdate);
		ticking = false;
		display.setCurrent(app);
		System.gc();
	}

	/**
	 * 处理按钮、按钮条和牌的事件。
	 * 
	 * @param self
	 *            消息发起对象。
	 * @param event
	 *            动作编码。
	 */
	public final void onItemPressed(Object self, int event) {
		if (self instanceof Button) {
			if (self == menuButtons[0]) {
				// 打开菜单
				setMenuEnabled(true);
			} else if (self == menuButtons[1]) {
				// 关闭菜单
				setMenuEnabled(false);
			} else if (self == menuButtons[2]) {
				openChat();
			} else if (self == menuButtons[3]) {
				// 如果是游戏设置按钮
				openSettings();
			} else if (self == menuButtons[4]) {
				// 如果点击“用户”按钮，则显示各家信息
				String ss = "上家：\n"
					+ Draw.describe(state.players[0].player, false)
					+ "\n下家：\n"
					+ Draw.describe(state.players[2].player,
						false)
					+ "\n对家：\n"
					+ Draw.describe(
						state.players[3].player,
						false)
					+ "\n本方：\n"
					+ Draw.describe(state.players[1].player,
							!state.watching);
				Dialog userAlert = new Dialog();
				userAlert.showText("用户信息", ss + " ", this, 814,
						"返回", 1);
			} else if (self == menuButtons[5]) {
				String ss = "打法规则：\n1.第一副牌都由有方块3的一方首先出牌，而且第一轮出牌中必须包含方块3。以后每副牌都由上副牌获胜者（第一个打完手中牌的一方）出牌，并且第一轮牌不需要包含方块3。"
						+ "\n2.首家可以出任何一种合法的牌型。"
						+ "\n3.首家出牌后，下家所出牌的张数必须和首家的相同，同时比首家所出的牌大；下家也可以选择Pass不出牌，由再下一家继续出牌。"
						+ "\n4.如此继续，直到四家中有一家手中的牌全部打光为止。"
						+ "\n5.当一家只剩下一张牌时，它的上家要出最大的牌。"
						+ "\n\n功能选项:"
						+ "\n返回：关闭系统菜单，返回游戏界面。"
						+ "\n设置：游戏的功能设置。"
						+ "\n用户: 查看用户信息。"
						+ "\n帮助：游戏的使用方法。"
						+ "\n聊天室：可以同参与游戏的玩家聊天。"
						+ "\n退出：返回到游戏大厅，游戏将会退出。";
				ss += "\n\n快捷键：" + "\n0：开始" + "\n1：过牌" + "\n2：出牌" + "\n3：提示" + "\n＊：声音开关" + "\n＃：屏蔽聊天" + "\n4：聊天" + "\n5：确定" + "\n8: 牌排列顺序" + "\n9：查看帮助 \n\n";
				ss += "\n\n示例客服电话：" + "\n000-00000000。"
						+ "\n示例客服信箱：" + "\nsupport@games.example"
						+ "\n\n示例手机游戏主页：" + "\nhttp://games.example。";
				Dialog helpAlert = new Dialog();
				helpAlert.showText("帮助", ss, this, 814, "返回",
						1);
			} else if (self == menuButtons[6]) {
				// A spectator gets the id 2 confirm. A seated player is refused while canQuit is
				// false, gets a confirm before the hand starts and the quit form during play.
				if (state.watching) {
					confirmQuit();
					return;
				}
				if (!state.canQuit()) {
					Dialog exitAlert = new Dialog();
					exitAlert.showAlert("退出提示",
							"您还没有玩够比赛的盘数，现在不能退出.");
					return;
				}
				if (!state.playing) {
					Dialog exitAlert = new Dialog();
					exitAlert.showNotice("提示",
							"正在等待游戏开始，您确定要退出吗？", this, 2);
				} else {
					// 选择请求退出还是托管退出
					showQuitForm();
				}
				// Moves focus back to the table row: the ready row if the ready button shows,
				// otherwise the hand.
				if (actionButtons[0].visible) {
					topRow.focus();
				} else {
					handRow.focus();
				}
			}
			if (self == actionButtons[0]) {
				// “准备”按钮
				if (state.sendHandReport()) {
					setReadyVisible(false);
					waiting = true;
					ticking = false;
					overlay.moveFocusDown();
				}
			} else if (self == actionButtons[1]) {
				// “过牌”按钮
				state.clearSelection();
				// When seat 2 holds one card, pass is replaced by a suggested play, pressed only
				// if the play button is enabled; otherwise the cleared selection is sent.
				if (state.players[2].cardsLeft == 1) {
					state.suggestPlay();
					if (actionButtons[2].enabled)
						onItemPressed(actionButtons[2], Widget.PRESSED);
				} else {
					if (state.sendPlayCards()) {
						actionButtons[2].enabled = false;
						waiting 		= true;
						overlay.focusRow(1);
					}
				}
			} else if (self == actionButtons[2]) {
				// “出牌”按钮
				waiting = true;
				// Blocks a play when seat 2 has one card left, some seat has one card on the table
				// or none has any, and the selection is not the top single: seat 2 with one card
				// plus seat 0 with one card showing gives the warning.
				boolean singleOnTable = state.players[0].playedCount == 1
				|| state.players[2].playedCount == 1
				|| state.players[3].playedCount == 1;
				boolean nothingOnTable = state.players[0].playedCount
				+ state.players[2].playedCount
				+ state.players[3].playedCount == 0;
				if (state.players[2].cardsLeft == 1
						&& (singleOnTable || nothingOnTable)
						&& !isSingleMax()) {
					Dialog cardAlert = new Dialog();
					cardAlert.showAlert("警告",
							"您的下家只剩下一张牌了，您必须出您手中最大的牌。");
					waiting = false;
					handRow.focus();
				} else if (state.bidLevel == 0
						&& state.players[1].cardsLeft == 13
						&& state.roundNo == 1
						&& state.players[0].playedCount
								+ state.players[2].playedCount
								+ state.players[3].playedCount == 0
						&& !hasDiamondThree()) {
					Dialog cardAlert = new Dialog();
					cardAlert.showAlert("警告", "首次出牌必须含有方块3");
					waiting = false;
				} else {
					state.sendPlayCards();
				}
				// Runs after every branch, so the play button is disabled and the selection
				// cleared even when a warning was shown.
				actionButtons[2].enabled = false;
				overlay.focusRow(1);
				state.clearSelection();
			} else if (self == actionButtons[3]) {
				// “提示”按钮
				state.suggestPlay();
			}
		} else if (self == bottomRow) {
			// Moving up from the bottom row is ignored while waiting or watching; it closes the
			// menu and goes to the ready row before a hand or to the hand during one.
			if (Widget.UP == event) {
				if (!waiting) {
					if (!state.watching) {
						if (!state.playing) {
							setMenuEnabled(false);
							overlay.moveFocusUp();
						} else {
							setMenuEnabled(false);
							focusHandFromBelow();
						}
					}
				}
			} else if (Widget.DOWN == event) {
				// When an action button has focus or the ready button shows, down closes the menu
				// and re-enters keyPressed with code -8.
				boolean actionsShown = actionButtons[1].visible;
				boolean actionFocused = actionButtons[1].isFocused()
					|| actionButtons[2].isFocused()
					|| actionButtons[3].isFocused();
				if (actionsShown && actionFocused) {
					setMenuEnabled(false);
					keyPressed(-8);
				} else if (actionButtons[0].visible) {
					setMenuEnabled(false);
					keyPressed(-8);
				} else if (!waiting) {
					if (!state.watching) {
						setMenuEnabled(false);
						focusHandFromAbove();
					}
				}
			}
		} else if (self == topRow) {
			if (Widget.UP == event) {
				if (!state.playing) {
					overlay.moveFocusDown();
					bottomRow.focusItem(0);
				} else {
					overlay.moveFocusDown();
				}
			} else if (Widget.DOWN == event) {
				if (!state.playing) {
					overlay.moveFocusDown();
					bottomRow.focusItem(0);
				} else {
					focusHandFromAbove();
				}
			}
		}
		// After a card is selected or cleared, the play button is enabled only when isValidPlay
		// accepts the selection.
		if (self instanceof Card) {
			// 选牌变化后更新出牌按钮状态
			actionButtons[2].enabled = state.isValidPlay();
			repaintRegion(32);
		}
	}

	/**
	 * Spectators never hear the click.
	 */
	public final void playClick() {
		if (!state.watching) {
			Draw.playSound(0);
		}
	}

	/**
	 * Signal 1 flashes the chat icon only while the chat window is closed; signal 2 marks it
	 * closed.
	 */
	public final void onSignal(int signal) {
		switch (signal) {
		case 1:
			if (!chatOpen) {
				flashIcon = true;
				repaintRegion(33);
			}
			break;
		case 2:
			chatOpen = false;
			break;
		}
	}

	public final void pointerReleased(int x, int y) {
	}

	/**
	 * Items 0 to 2 pick one sort mode, set straight on the state; items 3 to 6 flip their working
	 * flags.
	 */
	public final void applySetting() {
		if (!settingsOpen) {
			return;
		}
		switch (selectedItem) {
		case 0:// 按牌大小顺序
			state.sortMode = 0;
			break;
		case 1:// 按牌花色顺序
			state.sortMode = 1;
			break;
		case 2:// 按牌类型顺序
			state.sortMode = 2;
			break;
		case 3:// 声音提示
			soundOn = !soundOn;
			repaint();
			break;
		case 4:// 禁用聊天室
			chatDisabled = !chatDisabled;
			repaint();
			break;
		case 5:// 自动举手
			autoPlay = !autoPlay;
			repaint();
			break;
		case 6:// 允许旁观
			allowSpectate = !allowSpectate;
			repaint();
			break;
		}
	}

	/**
	 * While settings are open every key is used by the menu and the method returns; otherwise key
	 * -6 opens or closes the menu and every key, -6 too, then goes to the overlay.
	 */
	public final void keyPressed(int keyCode) {
		int key = Draw.mapKey(keyCode);
		if (settingsOpen) {
			if (key == Widget.FIRE || key == Canvas.KEY_NUM5) {
				// 确定
				applySetting();
			} else if (key == Widget.RIGHT || key == Canvas.KEY_NUM6
					|| key == Widget.DOWN || key == Canvas.KEY_NUM8) {
				// 按键向下
				if (selectedItem >= itemCount - 1) {
					selectedItem = 0;
				} else {
					selectedItem += 1;
				}
				if (pageCount > 1) {
					// The page follows the selection: selecting an item with menuY 2035 sets
					// pageIndex 2, and a first-page item gives 0, bumped to 1.
					pageIndex = (byte) (menuY[selectedItem] / 1000);
	    			if (pageIndex == 0) {
	    				pageIndex += 1;
	    			}
				}
				repaint();
			} else if (key == Widget.LEFT || key == Canvas.KEY_NUM4
					|| key == Widget.UP || key == Canvas.KEY_NUM2) {
				// 按键向上
				if (selectedItem <= 0) {
					selectedItem = itemCount - 1;
				} else {
					selectedItem -= 1;
				}
				if (pageCount > 1) {
					pageIndex = (byte) (menuY[selectedItem] / 1000);
	    			if (pageIndex == 0) {
	    				pageIndex += 1;
	    			}
				}
				repaint();
			} else if (key == -6 || key == Canvas.KEY_NUM1) {
				// 保存并退出
				Prefs.soundEnabled = soundOn;
				boolean chatEnable = !chatDisabled;
				if (Draw.settings.chatEnabled != chatEnable) {
					Draw.settings.chatEnabled = chatEnable;
					if (!chatEnable) {
						app.setChatEnabled(chatEnable);
					}
				}
				Draw.settings.autoRaise = autoPlay;
				// The hand is sorted again only while players[1].state is 1, the same condition
				// the sort key uses.
				if (state.players[1].state == 1) {
					state.sortHand(state.hand,
							state.players[1].cardsLeft);
					repaintRegion(2);
				}
				if (!state.watching) {
					boolean newSpectate = allowSpectate;
					if (Draw.settings.allowSpectate != newSpectate) {
						Draw.settings.allowSpectate = newSpectate;
						if (!state.watching) {
							state.setAllowSpectate(
								newSpectate);
						}
					}
				}
				settingsOpen = false;
				repaint();
			} else if (key == -7 || key == Canvas.KEY_NUM3) {
				// 取消
				state.sortMode = savedSortMode;
				settingsOpen = false;
				repaint();
			}
			return;
		}
		if (key == -6) {
			if (menuButtons[0].visible) {
				onItemPressed(menuButtons[0], Widget.PRESSED);
			} else {
				onItemPressed(menuButtons[1], Widget.PRESSED);
			}
		}
		overlay.handleKey(key);
	}

	/**
	 * The first switch handles shortcuts for everyone; a spectator stops after it.
	 */
	public final void keyReleased(int keyCode) {
		keyCode = Draw.mapKey(keyCode);
		System.out.println("i-------------->" + keyCode);
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			// Key 0 presses the ready button only when it is both enabled and visible.
			if (actionButtons[0].enabled && actionButtons[0].visible) {
				topRow.select(actionButtons[0]);
				onItemPressed(actionButtons[0], Widget.PRESSED);
			}
			break;
		case Canvas.KEY_STAR:
			// The click after the flip sounds only if sound is now on.
			Prefs.soundEnabled = !Prefs.soundEnabled;
			playClick();
			break;
		case Canvas.KEY_NUM4:
			onItemPressed(menuButtons[2], 0);
			break;
		// Turning chat off also stops the icon flashing.
		case Canvas.KEY_POUND:
			playClick();
			Draw.settings.chatEnabled = !Draw.settings.chatEnabled;
			boolean chat = Draw.settings.chatEnabled;
			if (!chat) {
				flashIcon = false;
			}
			app.setChatEnabled(chat);
			break;
		case Canvas.KEY_NUM8:
			// While players[1].state is not 1, this key ends the method early, so the action keys
			// below are not handled.
			if (state.players[1].state != 1) {
				return;
			}
			playClick();
    		// Cycles the sort mode 0, 1, 2 and back to 0, then sorts the held cards.
    		if (state.sortMode == 2) {
    			state.sortMode = 0;
    		} else {
    			state.sortMode += 1;
    		}
    		state.sortHand(state.hand, state.players[1].cardsLeft);
    		repaintRegion(2);
    		break;
		case Canvas.KEY_NUM9:
			onItemPressed(menuButtons[5], 0);
			break;
		}
		if (state.watching) {
			return;
		}

		// The pass, play, hint and clear keys work only for a seated player while timerSeat is 1.
		// Every key released in that phase plays the click.
		if (timerSeat == 1) {
			playClick();
			switch (keyCode) {
			case Canvas.KEY_NUM1:
				if (actionButtons[1].enabled && actionButtons[1].visible) {
					topRow.select(actionButtons[1]);
					onItemPressed(actionButtons[1], Widget.PRESSED);
				}
				break;
			case Canvas.KEY_NUM2:
				if (actionButtons[2].enabled && actionButtons[2].visible) {
					topRow.select(actionButtons[2]);
					onItemPressed(actionButtons[2], Widget.PRESSED);
				}
				break;
			case Canvas.KEY_NUM3:
				if (actionButtons[3].enabled && actionButtons[3].visible) {
					topRow.select(actionButtons[3]);
					onItemPressed(actionButtons[3], Widget.PRESSED);
				}
				break;
			case Canvas.KEY_NUM7: {
				state.clearSelection();
			}
			break;
			default:
				break;
			}
		}
	}

	// 检查选中的牌是否为手中最大的单张
	private final boolean isSingleMax() {
		int count 	= state.players[1].cardsLeft;
		int value 	= 0;
		int[] cards = new int[count];
		for (int i = 0; i < count; i++) {
			cards[i] = state.hand[i].value;
			if (state.hand[i].selected) {
				if (value != 0) {
					return true;
				}
				value = cards[i];
			}
		}
		for (int i = 0; i < count; ++i) {
			if (value % 13 < cards[i] % 13) {
				return false;
			} else if (value % 13 == cards[i] % 13) {
				if (value / 13 < cards[i] / 13) {
					return false;
				}
			}
		}
		return true;
	}

	// 检查选中的牌中是否含有方块3
	public final boolean hasDiamondThree() {
		int[] cards = new int[13];
		for (int i = 0; i < 13; i++) {
			cards[i] = state.hand[i].value;
			if (state.hand[i].selected && cards[i] == 0) {
				return true;
			}
		}
		return false;
	}

	// 重绘指定区域
	public final void repaintRegion(int region) {
		int x, y, width, height;
		switch (region) {
			case 33:
				x = 220; y = 4; width = 20; height = 20;
				break;
			default: {
				// 默认重绘整个屏幕
				x = 0; y = 0; width = 240; height = 320;
				}
				break;
		}
		repaint(x, y, width, height);
	}

	// 排列手牌位置，超过9张时分两行
	public final void layoutHand(int cardCount) {
		int startX;
		int startY;
		if (cardCount > 9) {
			startX 	= (240 - (cardCount - 7) * (cellWidth - 1)) / 2;
			startY 	= 320 - cardHeight - 2 * rowHeight;
		} else {
			startX 	= (240 - cardCount * (cellWidth - 1)) / 2;
			startY 	= 320 - cardHeight - 3 * rowHeight / 2;
		}
		for (int i = 0; i < cardCount; i++) {
			if (i == cardCount - 7 && i != 0 && cardCount > 9) {
				startX 	= (240 - 7 * (cellWidth - 1)) / 2;
				startY 	+= rowHeight - 1;
			}
			state.hand[i].setPosition(startX, startY);
			startX += cellWidth - 1;
		}
	}

	// 绘制各家出的牌.
	public final void paintCards(Graphics g) {
		int x 				= 0;
		int y 				= 0;
		int realCellWidth 	= cellWidth - 4;
		final int offset 	= (320 - 2 * cardHeight - 2 * rowHeight) / 4;
		for (int i = 0; i < 4; i++) {
			if (state.players[i].playedCount == 0) {
				continue;
			}
			switch (i) {
			case 0:
				x = 240 - cardWidth - realCellWidth
						* state.players[i].playedCount - 5;
				y = cardHeight + offset;
				break;
			case 1:
				x = (240 - realCellWidth * state.players[i].playedCount) / 2;
				y = cardHeight + offset * 3;
				break;
			case 2:
				x = cardWidth + 5;
				y = cardHeight + offset * 2;
				break;
			case 3:
				x = (240 - realCellWidth * state.players[i].playedCount) / 2;
				y = cardHeight;
				break;
			}
			for (int j = 0; j < state.players[i].playedCount; j++) {
				state.playedCards[i][j].setPosition(x + realCellWidth * j, y);
				state.playedCards[i][j].visible = true;
				state.playedCards[i][j].draw(g);
			}
		}
	}

	/**
	 * Only the ready button; buttons 1 to 3 are switched by showButtons and hideButtons.
	 */
	public final void setReadyVisible(boolean readyVisible) {
		actionButtons[0].visible = readyVisible;
		repaintRegion(32);
	}

	// 绘制提示图片
	public final void paintWaiting(Graphics g) {
		g.drawImage(waitingImage, 113, 153,
				Graphics.TOP | Graphics.LEFT);
	}

	// 打开游戏设置菜单，超出屏幕的菜单项分页显示
	private final void openSettings() {
		if (state.watching) {
			itemCount = 6;
		} else {
			itemCount = 7;
		}
		selectedItem = 0;
		settingsOpen = false;
		labelX = new int[itemCount];
		menuY = new int[itemCount];
		buttonHeight = Metrics.lineHeight;
	    menuStartY = 35;
	    // 计算各菜单项位置
	    menuY[0] = menuStartY;
	    labelX[0] = 2;
		for (int i = 1; i < itemCount; i++) {
			labelX[i] = 2;
			menuY[i] = menuY[i - 1] + Metrics.lineHeight;
		}
		// 分页显示，跨页的菜单项Y坐标加上页码乘1000
	    pageCount = 1;
    	pageIndex = 1;
  		// Paging starts only if the last item would reach the button bar. With lineHeight 40,
  		// items sit at 35 to 275 and the limit is 240, so item 6 moves to page 2 as 2035 and any
  		// later items stack from there.
  		if (menuY[itemCount - 1] + Metrics.lineHeight > 320 - buttonHeight) {
  			int currentY = 0;
  			for (int i = 1; i < itemCount; i++) {
  				// % 1000 removes the page part, so restacked items such as 2075 are tested at 75
  				// and stay on that page.
  				currentY = (menuY[i] > 1000 ? menuY[i] % 1000 : menuY[i]);
  				if (currentY <= (320 - Metrics.lineHeight - Metrics.lineHeight)) {
  					continue;
  				}
  				pageCount += 1;
  				// 对跨页按钮重新计算分页后的Y坐标
  				menuY[i] = menuY[0] + pageCount * 1000;
  				if (i < itemCount) {
  					for (int j = i + 1; j < itemCount; j++) {
  	  					menuY[j] = menuY[j - 1] + Metrics.lineHeight;
  	  				}
  				}
  			}
  		}
		// 读取当前设置
		settingsOpen = true;
		savedSortMode = state.sortMode;
		soundOn 		= Prefs.soundEnabled;
		chatDisabled 	= !Draw.settings.chatEnabled;
		autoPlay 		= Draw.settings.autoRaise;
		if (!state.watching) {
			allowSpectate = Draw.settings.allowSpectate;
		}
		// 绘制窗口
		repaint();
	}

	// 保存用户设置
	private final void saveSettings() {
		Prefs.soundEnabled = settingsChoices
				.isSelected(0);
		boolean showChatButton = !settingsChoices
				.isSelected(1);
		Draw.settings.autoRaise = settingsChoices
				.isSelected(2);

		if (Draw.settings.chatEnabled != showChatButton) {
			Draw.settings.chatEnabled = showChatButton;
			if (!showChatButton) {
				flashIcon = false;
			}
			app.setChatEnabled(showChatButton);
		}

		// When the current sort mode differs from savedSortMode, it is set back to savedSortMode
		// and the hand is sorted again.
		if (savedSortMode != state.sortMode) {
			state.sortMode = savedSortMode;
			state.sortHand(state.hand, state.players[1].cardsLeft);
			repaintRegion(2);
		}

		if (!state.watching && settingsChoices.size() > 2) {
			boolean canSpectate = settingsChoices.isSelected(3);
			if (Draw.settings.allowSpectate != canSpectate) {
				Draw.settings.allowSpectate = canSpectate;
				if (!state.watching) {
					state.players[1].spectateFlag = canSpectate ? 1
							: 0;
					state.setAllowSpectate(canSpectate);
				}
			}
		}
	}
	
	// 创建聊天窗口
	private final void createChat() {
		// The window is created lazily and kept; openChat also creates it if still missing.
		if (Draw.settings.chatEnabled && chatWindow == null) {
			chatWindow = new ChatWindow(this, Draw.host.display, app);
		}
	}

	/**
	 * Repaints the whole screen whenever the canvas is shown again.
	 */
	public final void showNotify() {
		repaintRegion(0);
	}

	// 隐藏操作按钮
	public final void hideButtons() {
		actionButtons[1].visible = false;
		actionButtons[2].visible = false;
		actionButtons[3].visible = false;
	}

	// 显示操作按钮
	public final void showButtons() {
		actionButtons[1].visible = true;
		actionButtons[2].visible = true;
		actionButtons[3].visible = true;
	}

	// 显示或隐藏主菜单按钮
	private final void setMenuEnabled(boolean enabled) {
		menuButtons[0].visible 	= !enabled;
		for (int i = 1; i < menuButtons.length; i++) {
			menuButtons[i].visible = enabled;
		}
		if (enabled) {
			menuButtons[1].focus();
		} else {
			menuButtons[0].focus();
		}
		repaint();
	}

	// Tick actions.
	public final void onTick(long timeStamp) {
		synchronized (tickLock) {
			if (0 == lastTickTime) {
				lastTickTime = timeStamp;
			}
			long t = timeStamp - lastTickTime;
			t += tickRemainder;
			lastTickTime = timeStamp;
			if (t < 1000) {
				tickRemainder = t;
				return;
			}
			int ticks = (int) (t / 1000L);
			tickRemainder = t % 1000L;
			secondsLeft -= ticks;
			tick();
		}
	}

	// 每秒更新倒计时和动画
	private final void tick() {
		if (secondsLeft <= 0) {
			// 倒计时结束
			secondsLeft = 60;
			state.tryAutoPlay();
		}
		if (flashIcon) {
			blinkFrame++;
			repaintRegion(33);
		}
		if (ticking) {
			repaintRegion(31);
		}
		// While timerSeat is 1, a new TickThread is started every second to drive the key hint
		// animation.
		if (timerSeat == 1) {
			new TickThread(this, 1, null).start();
		}
	}

	/**
	 * Clearing lastTickTime makes the next onTick start measuring from its own time stamp.
	 */
	public final void resetTimer() {
		synchronized (tickLock) {
			lastTickTime = 0;
			tickRemainder = 0;
			secondsLeft = 60;
		}
	}

	// 绘制倒计时
	public final void paintCountdown(Graphics g) {
		int oldColor = g.getColor();
		g.setColor(0xff0000);
		// At exactly 60 nothing is drawn, so a new countdown appears after its first second.
		if (60 == secondsLeft) {
			g.setColor(oldColor);
			return;
		}
		// Seat 2 sits at the left edge and its timer is anchored on the left. The other seats are
		// anchored on the right. timerSeat chooses the seat.
		int flag = timerSeat != 2 ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT;
		// Single digits get a leading zero: 7 is drawn as "07".
		if(secondsLeft < 10) {
			g.drawString("0" + Integer.toString(secondsLeft), timerPositions[timerSeat].x, timerPositions[timerSeat].y, flag);
		} else {
			g.drawString(Integer.toString(secondsLeft), timerPositions[timerSeat].x, timerPositions[timerSeat].y, flag);
		}
		g.setColor(oldColor);
	}

	// 焦点移到手牌上
	private final void focusHandFromBelow() {
		// Below 9 cards it focuses the middle card, index 3 of 7; from 9 up it focuses count - 4,
		// which for 13 cards is index 9, the middle of the lower row of seven laid out by
		// layoutHand.
		int count = handRow.cardCount;
		if (count < 9) {
			state.hand[count / 2].focus();
		} else {
			count = count - 4;
			state.hand[count].focus();
		}
	}

	// 焦点移到手牌上
	private final void focusHandFromAbove() {
		// From 9 cards up it focuses (count - 7) / 2, which for 13 is index 3, the middle of the
		// upper row of six.
		int count = handRow.cardCount;
		if (count < 9) {
			state.hand[count / 2].focus();
		} else {
			count = count - 7;
			state.hand[count / 2].focus();
		}
	}
	
	/**
	 * Above each focused action button it draws a 24 px hint pair 17 px higher: the blinking
	 * slice, then the digit slice i + 1 at x + 15, so button 1 uses slice 2.
	 */
	public final void paintButtonHints(Graphics g) {
		for (int i = 1; i <= 3; i++) {
			if (actionButtons[i].isFocused()) {
				int buttonX = actionButtons[i].getX();
				int buttonY = actionButtons[i].getY();
				buttonX 	+= (actionButtons[i].getWidth() - 24) / 2;
				buttonY 	-= 17;
				g.drawImage(keyHintImages[blinkState ? 1 : 0], buttonX, buttonY,
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(keyHintImages[i + 1], buttonX + 15, buttonY,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Raised by tick while flashIcon is set; paint shows the chat icon on even values.
	 */
	public int blinkFrame;
	
	// 按键提示闪烁动画控制
	public final void blinkTick(int starter, Object arg1) {
		if (starter == 1) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			blinkState = !blinkState;
			repaint();
		}
	}

	/**
	 * With chat disabled only an alert is shown. Otherwise the window is marked open, flashing
	 * stops, the icon area is repainted and the window is created if needed before it is shown.
	 */
	private final void openChat() {
		if (!Draw.settings.chatEnabled) {
			Dialog chatAlert = new Dialog();
			chatAlert.showAlert("聊天提示", "聊天功能已被屏蔽，请在游戏设置中开启聊天功能.");
			return;
		}
		chatOpen = true;
		flashIcon = false;
		repaintRegion(33);
		if (null == chatWindow) {
			chatWindow = new ChatWindow(this, Draw.host.display, app);
		}
		chatWindow.show(true);
	}
}
