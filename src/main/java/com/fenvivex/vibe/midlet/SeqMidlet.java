package com.fenvivex.vibe.midlet;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ErrorReporter;
import unnamed.GatewayConnection;
import unnamed.GatewayFactory;
import unnamed.LoadingGauge;
import unnamed.MainMenu;
import unnamed.MidiPlayer;
import unnamed.MidiSequence;
import unnamed.NoteTrack;
import unnamed.SequenceCanvas;
import unnamed.SequenceEditor;
import unnamed.TrialStore;

/**
 * Главный мидлет
 * отображает монитор, меню и меню "свойства" 
 */
public class SeqMidlet extends MIDlet implements Runnable {

	// команда "воспроизвести"
	private static Command playCommand  = new Command("Воспр.", Command.SCREEN, 2); //$NON-NLS-1$
	
	// команда "стоп"
	private static Command stopCommand = new Command("Стоп", Command.SCREEN, 2); //$NON-NLS-1$
	
	// команда "файл"
	private static Command fileCommand  = new Command("Файл", Command.SCREEN, 3); //$NON-NLS-1$

	// команда "свойства мелодии"
	private static Command propertiesCommand  = new Command("Свойства мелодии", Command.SCREEN, 0x5b); //$NON-NLS-1$

	// команда "память телефона"
	private static Command memoryCommand  = new Command("Состояние памяти", Command.SCREEN, 0x60); //$NON-NLS-1$
	
	// команда "переключиться на директ-режим"
	private static Command directModeCommand  = new Command("Директ-режим", Command.SCREEN, 0x61); //$NON-NLS-1$

	// команда "переключиться на обычное воспроизведение"
	private static Command normalModeCommand  = new Command("Обычный режим", Command.SCREEN, 0x61); //$NON-NLS-1$
	
	// секвенция
	private MidiSequence sequence;
	
	// проигрыватель секвенции
	private MidiPlayer player;
	
	// монитор
    private SequenceCanvas canvas;
    
    // дисплей
    private Display display = Display.getDisplay(this);
    
    // предыдущий отображаемый экран
    private Displayable previous;
    
    // экран, отображавшийся при сворачивании
    private Displayable paused;
    
    // соединение со шлюзом
    private GatewayConnection gateway;

    /**
     * Конструктор
     */
    public SeqMidlet()
    {
    	// Registered in the constructor so errors raised during startup, including those on the
    	// connecting thread, can already be displayed.
    	ErrorReporter.setDisplay(this.display);
    }
    
    /**
     * Создает новую холостую секвенцию
     */
    private void createSequence() {
    	
    	// The default name is numbered from the count of stored sequences, so with 3 stored the
    	// new one is "Midi 4".
    	this.sequence = new MidiSequence("Midi "+(TrialStore.sequenceCount()+1)); //$NON-NLS-1$
		NoteTrack track = new NoteTrack(""); //$NON-NLS-1$
		// Channel index 9 is zero-based, that is MIDI channel 10, the General MIDI percussion
		// channel.
		track.setChannel(9); // барабанный трек
	    this.sequence.addTrack(track);
    }
    
    /**
     * Пытается подключиться к шлюзу
     */
	private void connectGateway()
	{
		try
		{
			// берет адрес шлюза из конфигурации
			String host = getAppProperty("gatewayHost"); //$NON-NLS-1$
			String port = getAppProperty("gatewayPort"); //$NON-NLS-1$
			
			// создает соединение с шлюзом
			if (host != null)
			{
				this.gateway = GatewayFactory.connect(host, Integer.parseInt(port));
			}
			else
			{
				// если не задан в конфигурации, берет адрес по умолчанию
				this.gateway = GatewayFactory.connect("203.0.113.10", 8205); //$NON-NLS-1$
			}
		
			// создает проигрыватель
			this.player = new MidiPlayer();
			this.player.setDirectMode(false);
		
			// создает холст
			this.canvas = new SequenceCanvas(display, this, player);
		
			// проверяет истек ли пробный срок
			
	    	boolean expired = false;
	    	long[] trial = TrialStore.loadTrial();
	    	if (trial == null)
	    	{
	    		// если первый запуск, задает срок 1 год (31536000000 милисекунд)
	    		TrialStore.saveTrial(-1, 31536000000L, System.currentTimeMillis());
	    	}
	    	else
	    	{
	    		// если не первый запуск
	    		new Date(trial[1] + trial[2]);
	    		// trial[1] holds the remaining time and trial[2] the moment it was last updated.
	    		// Each start subtracts the time since then and saves the new moment. Example: 1000
	    		// ms left, last saved at 5000, now 5300 gives 700 ms left, saved at 5300. A clock
	    		// set back counts as zero elapsed rather than adding time.
	    		long current = System.currentTimeMillis();
	    		// определяет не изменено ли системное время
	    		if (current < trial[2])
	    		{
	    			// если да, то за начальную берет текущую
	    			trial[2] = current;
	    		}
	    		// вычисляет сколько милисекунд действия осталось
	    		trial[1] = trial[1] - (current - trial[2]);
				TrialStore.saveTrial((int) trial[0], trial[1], System.currentTimeMillis());
				// если отрицательное, то время действия показало дно
				if (trial[1] < 0)
				{
					// выставляет флажок о том, что срок истек
					expired = true;
				}
	    	}
	    	
	    	// строит меню и отображает меню
			this.showMenu(expired);
			// a pause during activation recorded the loading screen, which the menu replaces
			this.paused = null;
		}
		catch (Throwable x)
		{
			x.printStackTrace();
			ErrorReporter.showError(x, canvas);
		}
	}
	
    /**
     * Показывает память
     */
    private void showMemoryInfo()
	{
    	try {
	        // Sizes are whole kilobytes, so a 1500-byte sequence shows as 1k. gc runs first so the
	        // heap figure leaves out reclaimable garbage. Any failure leaves the screen as it was.
	        int sequenceSize = TrialStore.serialize(this.sequence).length / 1024;
	        int freeSpace = TrialStore.freeSpace();
	        Runtime.getRuntime().gc();
	        long freeMemory = Runtime.getRuntime().freeMemory() / 1024; 
	        Alert alert = new Alert("Память", //$NON-NLS-1$
	        "Размер текущей мелодии: "+sequenceSize+"k.\n"+ //$NON-NLS-1$ //$NON-NLS-2$
	        "\nСвободно памяти телефона: "+freeSpace+"k.\n"+ //$NON-NLS-1$ //$NON-NLS-2$
	        "\nСвободно heap-памяти: "+freeMemory+"k", //$NON-NLS-1$ //$NON-NLS-2$
	        null, null);
	        alert.setTimeout(Alert.FOREVER);
	        // Passing the current screen makes dismissing the alert return to it.
	        this.display.setCurrent(alert, this.display.getCurrent());
    	} catch (Exception x) {
    	}
	}
    
    /**
     * Показать меню
     * @param expired
     */
	private void showMenu(boolean expired)
	{
		// previous is shared by showMenu and showSettings. Whichever ran last decides where back
		// actions return.
		this.previous = this.display.getCurrent();
		MainMenu menu = new MainMenu(this.display, this, this.gateway, this.sequence, expired, this);
		// When expired the menu is built but not shown, so whatever screen was current stays on
		// display.
		if (!expired)
		{
			// только если срок действия не истек
			menu.show();
		}
	}

	/**
	 * Показать экран настроек мелодии
	 */
	private void showSettings()
	{
		this.previous = this.display.getCurrent();
		new SequenceEditor(this, this.display, this.sequence);	
	}

    /**
     * Запустить приложение
     */
    public final void startApp() throws MIDletStateChangeException {
    	
        // A non-null paused means a resume after pauseApp. The saved screen is restored with
        // commands matching the stopped player, once the connecting thread has created it.
        // With neither a saved screen nor a player this is the first start; with only a player,
        // activation ended during the pause and its screen stays.
        if (this.paused != null)
        {	
        	if (this.player != null)
        	{
        		this.applyCommands(this.paused);
        	}
    		this.display.setCurrent(this.paused);
    		this.paused = null;
        }
        else if (this.player == null)
        {
        	new LoadingGauge("Активация", this.display); //$NON-NLS-1$
    		// Connecting runs on its own thread so startApp returns while the gateway call blocks.
    		Thread t = new Thread(this);
    		t.start();
        }
    }
    
    /**
     * Основное тело потока, запускающееся стартом приложения
     */
    public final void run()
    {
    	this.connectGateway();
    }
    
    /**
     * Свернуть приложение
     */
    public final void pauseApp() {
    	
    	if (this.player != null)
    	{
    		// останавливает проигрыватель
	        this.player.stop();
    	}
    	
    	// запоминает текущий экран
        this.paused = this.display.getCurrent(); 
    }
    
    /**
     * Закрыть приложение
     * @param unconditional
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    	
    	if (this.player != null)
    	{
    		// останавливаем проигрыватель
	        this.player.stop();
    	}
    		
    	// закрывает приложение
    	this.notifyDestroyed();
    }

    /**
     * Настраивает команды в зависимости от состояния проигрывателя
     * сам разбирается какую проверку провести
     */
    public final void applyCommands(Displayable d)
    {
    	// The player must already exist because it is dereferenced without a check. addCommand
    	// ignores a command already on the screen, so repeated calls never duplicate buttons.
    	if (!player.isPlaying())
    	{
    		// если не проигрывается, выставляем только одну кнопку "воспроизвести"
	        d.addCommand(playCommand);
	        d.removeCommand(stopCommand);
	        if (player.directModeSupported)
	        {
	        	// Mode 2 offers only the switch back to normal, and any other mode offers direct
	        	// mode. Both commands share priority 0x61 and one of them is always removed.
	        	if (player.mode == 2)
	        	{
	        		d.addCommand(normalModeCommand);
	        		d.removeCommand(directModeCommand);
	        	}
	        	else
	        	{
	        		d.addCommand(directModeCommand);
	        		d.removeCommand(normalModeCommand);
	        	}
	        }
    	}
    	else
    	{
    		// если проигрывается выставляет только кнопку "стоп"
	        d.addCommand(stopCommand);
	        d.removeCommand(playCommand);
	        d.removeCommand(directModeCommand);
	        d.removeCommand(normalModeCommand);
    	}
    	// These three are present in either state.
    	d.addCommand(fileCommand);
		d.addCommand(propertiesCommand);
		d.addCommand(memoryCommand);
    }
    
    /**
     * Реагирует на нажатие на кнопку
     * @param c нажатая кнопка
     * @param d отображаемый экран
     */
	public final void handleCommand(Command c, Displayable d) {
		
		if (c == playCommand)
		{
			try {
				// Plays the current sequence from startBar to endBar. On failure the error is
				// reported and commands stay unchanged.
				this.player.play(this.sequence, sequence.startBar, sequence.endBar, true);
			} catch (Exception x) {
				ErrorReporter.report(x);
				return;
			}
		}
		else if (c == stopCommand)
		{
			this.player.stop();
		}		
		else if (c == propertiesCommand)
		{
			this.showSettings();
		}
		else if (c == fileCommand)
		{
			this.showMenu(false);
		}
		else if (c == memoryCommand)
		{
			this.showMemoryInfo();
		}
		else if (c == directModeCommand)
		{
			this.player.setDirectMode(true);
			// Refreshes the commands so the opposite mode switch replaces the one just used.
			this.applyCommands(d);
		}
		else if (c == normalModeCommand)
		{
			this.player.setDirectMode(false);
			this.applyCommands(d);
		}
	}

	public final void restorePrevious()
	{
		// Unlike showPrevious, this stops playback first. The settings editor calls it after
		// accepting changes.
		this.player.stop();
		this.display.setCurrent(this.previous);
	}

	public final void showPrevious()
	{
		this.display.setCurrent(this.previous);
	}

	/**
	 * Устанавливает новую секвенцию и обновляет холст
	 * @param sequence
	 */
	public final void setSequence(MidiSequence sequence)
	{
		this.sequence = sequence;
		// The canvas gets the new sequence before it is shown, so it never displays the replaced
		// one.
		this.canvas.setSequence(this.sequence);
		this.display.setCurrent(this.canvas);
	}
	
	/**
	 * Возвращается на предыдущий экран или в меню
	 */
	public final void goBack() {
		this.showPreviousOrMenu();
	}

	/**
	 * Создает новый файл
	 */
	public final void newSequence() {
		
		this.createSequence();
		this.canvas.setSequence(this.sequence);
		this.display.setCurrent(this.canvas);
	}

	/**
	 * Открывает страницу в браузере
	 * @param pageName имя страницы
	 */
	public final void openWebPage(String pageName) {

		String host = getAppProperty("gatewayHost"); //$NON-NLS-1$
		String port = getAppProperty("gatewayPort"); //$NON-NLS-1$
		
		if (host == null)
		{
			host = "203.0.113.10"; //$NON-NLS-1$
			port = "8205"; //$NON-NLS-1$
		}
		
		try {
			
			this.platformRequest("http://"+host+":"+port+"/"+pageName); //$NON-NLS-1$ //$NON-NLS-2$
			this.showPreviousOrMenu();
		} catch (Exception x) {
			ErrorReporter.showError(x, this.previous);
			return;
		}
	}

	/**
	 * Возвращается на предыдущий экран или в меню
	 */
	public final void onBrowseCancelled() {
		this.showPreviousOrMenu();
	}
	
	
	/**
	 * Вернуться на предыдущий экран или в главное меню, если экран не найден.
	 */
	private void showPreviousOrMenu() {
		
		// Falls back to a newly built file menu when no earlier screen was recorded.
		if (this.previous != null)
		{
			this.display.setCurrent(this.previous);
			return;
		}
		this.showMenu(false);
	}
	
	/**
	 * Закрытие приложения
	 */
	public final void quit() {
		try {
			
			// destroyApp ends by calling notifyDestroyed, and anything it throws is only printed.
			this.destroyApp(true);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
