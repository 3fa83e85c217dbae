/*
 * Maps General MIDI numbers to Russian display names. Program numbers 0 to 127 index a table of
 * sixteen categories of eight instruments. Drum-channel notes become full percussion names and
 * three-letter codes by subtracting a fixed base of 35. Any note number yields a pitch name and
 * octave. All data sits in static final arrays, and each array access has no range check, so an
 * out-of-range argument throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class InstrumentTable {

    // Категории GM инструментов (16 категорий x 8 = 128 инструментов)
    private static final String[] categoryNames = {
        "Клавишные", "Перкуссия", "Органные", "Гитары",
        "Басс", "Соло-скрипки", "Ансамбль", "Медные",
        "Духовые", "Дудки", "Синт-клавиши", "Синт-фон",
        "Синт-эффекты", "Народные", "Барабаны", "Звуковые эффекты"
    };

    /**
     * The row is the program number divided by eight and the column is the remainder. Rows must
     * keep the order of categoryNames so that a category index picked from that list selects its
     * own instruments.
     */
    private static final String[][] instrumentNames = {
        // Piano
        {"Рояль", "Фортепиано", "Электро-рояль", "Тапер-пиано",
         "Электропиано 1", "Электропиано 2", "Клавесин", "Клавинет"},
        // Chromatic Percussion
        {"Челеста", "Колокольчик", "Шарманка", "Виброфон",
         "Маримба", "Ксилофон", "Колокола", "Цымбалы (сантур)"},
        // Organ
        {"Электронный орган", "Ударный орган", "Рок-орган", "Церковный орган",
         "Деревянный орган", "Аккордеон", "Гармонь", "Губная гармошка"},
        // Guitar
        {"Гитара (нейлон)", "Гитара (сталь)", "Джаз-гитара", "Электро-гитара",
         "Приглуш. гитара", "Овердрайв (перегрузка)", "Дисторшн (искажение)", "Флажолет"},
        // Bass
        {"Акустический басс", "Бас-гитара", "Бас-гитара (медиатор)", "Безладовый басс",
         "Слэп-басс 1", "Слэп-басс 2\n", "Синт-басс 1", "Синт-басс 2"},
        // Strings
        {"Виола", "Альт", "Виолончель", "Контрабас", "Тремоло-скрипка",
         "Пиццикато-скрипка", "Арфа", "Литавры"},
        // Ensemble
        {"Скрипка 1", "Скрипка 2\n", "Синт-скрипка 1", "Синт-скрипка 2", "Хор", "Хоровой голос", "Синт-голос", "Оркестр"},
        // Brass
        {"Труба", "Тромбон", "Туба", "Приглуш. труба",
         "Валторна", "Медная группа", "Синт-духовые 1", "Синт-духовые 2"},
        // Reed
        {"Сопрано-саксофон", "Альт-саксофон", "Тенор-саксофон", "Баритон-саксофон",
         "Гобой", "Английский рожок", "Фагот", "Кларнет"},
        // Pipe
        {"Пиколло", "Флейта", "Блокфлейта", "Пан-флейта",
         "Дуновение", "Шакухачи", "Свисток", "Окарина"},
        // Synth Lead
        {"Lead 1 Прямая волна", "Lead 2 Синус-волна", "Lead 3 Скругл. волна", "Lead 4 Объемн. волна",
         "Lead 5 Электро-дисторшн", "Lead 6 Синт-голос", "Lead 7 Синт-овердрайв", "Lead 8 Синт+басс"},
        // Synth Pad
        {"Sx 1 Нью-эйдж", "Sx 2 Тепло", "Sx 3 Полисинт", "Sx 4 Синт-хор",
         "Sx 5 Воздух", "Sx 6 Синт-металл", "Sx 7 Ореол", "Sx 8 Развертка"},
        // Synth Effects
        {"FX 1 Дождь", "FX 2 Звуковой след", "FX 3 Хрусталь", "FX 4 Атмосфера",
         "FX 5 Яркость", "FX 6 Гоблин", "FX 7 Эхо", "FX 8 Звездный"},
        // Ethnic
        {"Ситар", "Банджо", "Шамисен", "Кото", "Калимба",
         "Волынка", "Уличная скрипка", "Санаи"},
        // Percussive
        {"Колокольчик", "Агого", "Стальные барабаны",
         "Гольцтон", "Таико", "Мелодик-том", "Электро-барабаны", "Реверс-тарелка"},
        // Sound Effects
        {"Свист ладов", "Дыхание", "Морской прибой", "Пение птиц",
         "Телефонный звонок", "Вертолет", "Аплодисменты", "Выстрел"}
    };

    // GM Percussion names (notes 35-81)
    private static final String[] percussionNames = {
        "Аккустик бас-бочка", "Бас-бочка", "Обод",
        "Аккустик ритм-барабан", "Хлопок",
        "Электро ритм-барабан", "Низкий том", "Закрытый хэт",
        "Высокий напольн.том", "Хэт-педаль", "Низкий напольн. том",
        "Открытый хэт", "Низкий центр.том", "Высокий центр.том",
        "Крэш-тарелка 1", "Высокий том", "Рэйд-тарелка 1",
        "Китайская тарелка", "Центр. рэйд-тарелка", "Бубен",
        "Сплэш-тарелка", "Альпийский колокольчик", "Крэш-тарелка 2",
        "Виброслэп", "Рэйд-тарелка 2", "Высокий бонго",
        "Низкий бонго", "Закр. высокий бонго", "Низкая конго",
        "Высокая конго", "Высокий тимбал", "Низкий тимбал",
        "Высокий агого", "Низкий агого", "Кабас",
        "Маракасы", "Высокий свисток", "Низкий свисток",
        "Гуиро", "Короткое гуиро", "Клавес",
        "Высокий бокс", "Низкий бокс", "Закрытая куика",
        "Открытая куика", "Закр. треугольник", "Открый треугольник"
    };

    // Short codes for percussion
    private static final String[] shortCodes = {
        "АББ", "ББК", "ОБД", "АРБ", "ХЛП", "ЭРБ",
        "ВТМ", "ЗХТ", "ВНТ", "ПДЛ", "НТН", "OХТ",
        "НЦТ", "ВЦТ", "КТ1", "ВTM", "РТ1",
        "КТР", "ЦРТ", "ББН", "СТР", "АКЛ", "КТ2",
        "ВБС", "РТ2", "ВБН", "НБН", "ЗВБ", "НКН",
        "ВКН", "ВТМ", "НТМ", "ВАГ", "НАГ",
        "КБС", "MAР", "ВСВ", "НСВ", "ГРО", "КГР",
        "КЛВ", "ВБС", "НБС", "ЗКК", "OКК", "ЗТГ", "OTГ"
    };

    /**
     * Pitch classes in semitone order from C, indexed by note modulo 12.
     */
    private static final String[] noteNames = {
        "C", "C#", "D", "D#", "E", "F",
        "F#", "G", "G#", "A", "A#", "B"
    };

    /**
     * A private constructor leaves the class usable only through its static methods.
     */
    private InstrumentTable() {}

    /**
     * For 33, 33 / 8 = 4 and 33 % 8 = 1 select the second Bass entry, "Бас-гитара". A negative
     * number or 128 and above throws.
     */
    public static String getInstrumentName(int progNum) {
        int cat = progNum / 8;
        int inst = progNum % 8;
        return instrumentNames[cat][inst];
    }

    /**
     * Returns the shared array itself, so a change a caller makes to an element is seen by every
     * later lookup.
     */
    public static String[] getCategoryNames() {
        return categoryNames;
    }

    /**
     * Returns the live row of eight names for a category index from 0 to 15, also without copying.
     */
    public static String[] getInstrumentsInCategory(int cat) {
        return instrumentNames[cat];
    }

    /**
     * The lowest drum note the percussion tables cover. Both drum lookups subtract it, so note 35
     * maps to index 0.
     */
    public static int getDrumOffset() {
        return 35;
    }

    public static String[] getPercussionNames() {
        return percussionNames;
    }

    /**
     * For note 38, 38 - 35 = 3 selects "АРБ". Notes below 35 give a negative index and throw.
     */
    public static String getShortCode(int drumNote) {
        int idx = drumNote - getDrumOffset();
        return shortCodes[idx];
    }

    /**
     * Uses the same offset as getShortCode, so both arrays must keep one order for a code and a
     * name to describe the same drum.
     */
    public static String getPercussionName(int drumNote) {
        int idx = drumNote - getDrumOffset();
        return percussionNames[idx];
    }

    /**
     * Note 61 gives 61 % 12 = 1, "C#". A negative note leaves a negative remainder and throws.
     */
    public static String getNoteName(int note) {
        return noteNames[note % 12];
    }

    /**
     * Plain integer division with no shift, so notes 0 to 11 are octave 0 and note 60 is octave 5.
     */
    public static int getOctave(int note) {
        return note / 12;
    }
}
