package ru.lanleno.tracker;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Очередь событий с функциями сохранения и загрузки, для сохранения состояния при уничтожении процесса.
 *
 */
class SLQueue {
    private static final String LOG_TAG = SLQueue.class.getCanonicalName();
    private File    _storeFile;
    private List<SLAction> _actions;
    private boolean _modified = false;

    public SLQueue(File storeFile) {
        _storeFile = storeFile;
    }

    public SLQueue(String storeFilePath) {this(new File(storeFilePath));}

    /**
     * Очередь событий, если очередь не загружена, то она автоматом загружается.
     * @return Очередь событий
     */
    public List<SLAction> getActions() {

        if (_actions == null) {
            try {
                this.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback when loading threw or found no file, so getActions never returns null and the
        // queue starts empty.
        if (_actions == null) synchronized (this) {_actions = new LinkedList<SLAction>();}

        return _actions;
    }

    /**
     * Синхронная копия списка событий в очереди.
     * Ни каки изменения копии через add не будут учтены в очереди.
     * @return Копия списка событий в очереди.
     */
    public List<SLAction> getSafeActions() {
        synchronized (this) {
            List<SLAction> events = getActions();
            if (events != null && events.size() > 0) {
                events = new LinkedList<SLAction>(events);
            }
            else {
                events = new LinkedList<SLAction>();
            }
            return events;
        }
    }

    /**
     * Перебираем события, пока функция не вернёт ложь
     * @param callback функция
     */
    public void each(CallbackResult<Boolean, SLAction> callback) {
        for (SLAction action: getSafeActions()) {
            Boolean result = callback.call(action);
            // Only an explicit false stops the walk; a null result counts as "continue". Iteration
            // runs over a copy, so the callback may add to the queue.
            if (result == null || result) {
                continue;
            }
            break;
        }
    }

    /**
     * Добавляет событие в очередь
     * @param action событие
     * @return в случае успеха возращает истину в случае неудачи (событие не уникальное) ложь
     */
    public boolean add(SLAction action) {
        if (getActions() == null) return _modified;
        synchronized (this) {
            if (action.isUnique()) {
                for (SLAction ev: getActions()) {
                    // A unique action is rejected when any queued action reports same(); nothing
                    // is added and _modified stays as it was.
                    if (ev.same(action)) return false;
                }
            }
            // The modified flag takes the result of add, so the next save() will write the file.
            _modified = getActions().add(action);
        }
        return _modified;
    }

    /**
     * Проверяет наличие события с заданным именем
     * @param name имя события
     * @return результат
     */
    public boolean hasAction(String name) {
        return (get(name) != null);
    }

    /**
     * Найти заданное событие
     * @param name имя события
     * @return событие
     */
    public SLAction get(String name) {
        if (getActions() == null) return null;
        for (SLAction ev: _actions) {
            // Returns the first action whose name matches; later actions with the same name are
            // not reached.
            if (ev.getName().equals(name)) {
                return ev;
            }
        }
        return null;
    }

    /**
     * Загрузка очереди с файла
     * @return истина, если очередь была загружена
     * @throws Exception
     */
    public boolean load() throws Exception {
        synchronized (this) {
            Log.d(LOG_TAG, "Load");
            boolean res = false;
            // The file is expected to hold a JSON array of action dictionaries; each entry becomes
            // one SLAction.
            List<Map<String, Object>> actions = (List<Map<String, Object>>) SLQueue._readFromFile(_storeFile);
            if (actions != null) {
                List<SLAction> list = new LinkedList<SLAction>();
                for (Map<String, Object> d : actions) {
                    list.add(new SLAction(d));
                }
                _actions = list;
                // The freshly loaded list matches the file, so a save is not needed until
                // something changes.
                _modified = false;
                res = true;
            }
            return res;
        }
    }

    /**
     * Вызываем для сохранения очереди
     * @return результат записи в файл
     */
    public boolean save() {
        synchronized (this) {

            // Nothing is written while the queue is unchanged; false here means "no save needed",
            // not only a write failure.
            if (!_modified) return false;
            Log.d(LOG_TAG, "Save");
            boolean res = false;
            List<SLAction> rmObjects = new ArrayList<SLAction>();
            List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>();
            for (SLAction action : _actions) {
                // Non-unique actions that have expired are left out of the file.
                if (!action.isUnique() && action.isExpired()) {
                    rmObjects.add(action);
                    continue;
                }
                actions.add(action.getDictionary());
            }
            if (rmObjects.size() > 0)
                _actions.removeAll(rmObjects);
            res  = SLQueue._writeToFile(_storeFile, actions);
            _modified = false;
            return res;
        }
    }

    /**
     * Шифруем строку
     * @param str исходная строка
     * @return кодированная
     */
    private static char[] _encode(String str)
    {
        // Uses the platform default charset to turn the JSON text into bytes.
        byte[] b = str.getBytes();

        char[] buff = new char[b.length];
        int i = 0;
        for(byte x : b)
        {
            // Each byte is XORed with 0x5a and stored as a char; applying the same XOR again on
            // read restores the byte, so _convertStreamToString is the exact inverse step.
            buff[i] = (char) (x ^ 0x5a);
            i++;
        }

        return buff;
    }

    /**
     * Считываем массив или словарь с ввода
     * @param file файл
     * @return массив или словарь или null если не были считаны данные из файла или он пустой
     * @throws Exception
     */
    private static Object _readFromFile(File file) throws Exception {
        String str = _getStringFromFile(file);
        if (str != null && str.length() > 0) {
            // Byte 91 is '[': a leading bracket is parsed as a JSON array, any other first
            // character as a JSON object.
            Object json = (91 == str.getBytes()[0]) ? new JSONArray(str): new JSONObject(str);
            return json2data(json);
        }
        return null;
    }

    /**
     * Записываем в файл данные в виде JSON
     * @param file файл
     * @param json данные
     * @return Результат операции
     */
    private static boolean _writeToFile(File file, Object json) {
        boolean result = false;
        try {
            json = data2json(json);
            BufferedWriter lgWrite = new BufferedWriter(new FileWriter(file));
            lgWrite.write(SLQueue._encode(json.toString()));
            lgWrite.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Преобразуем входящий поток в строку
     * @param is входящий поток
     * @return Обработанная строка
     * @throws Exception
     */
    private static String _convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        // Reads in chunks of 30 chars until read() returns -1 at end of stream.
        char[] buff = new char[30];

        int n = 0;
        do {
            n = reader.read(buff);
            if (n > 0)
            {

                for (int i = 0; i < n ; i++)
                {
                    // Reverses the XOR applied in _encode, so the returned string is plain JSON
                    // text.
                    sb.append((char)(buff[i] ^ 0x5a));
                }
            }
        } while (n > 0);
        return sb.toString();
    }

    /**
     * Считываем первичный файл
     * @param file
     * @return Считанную строку
     */
    private static String _getStringFromFile(File file) throws Exception
    {
        String ret = null;
        if (file.exists()) {
            FileInputStream fin = new FileInputStream(file);
            ret = _convertStreamToString(fin);
            //Make sure you close all streams.
            fin.close();
        }
        return ret;
    }

    public void setModified(boolean modified) {
        this._modified = modified;
    }



    /**
     * Recursively turns JSONArray into List and JSONObject into Map; any other input gives null.
     */
    private static Object json2data(Object json) throws JSONException, ArrayStoreException {
        Object data = null;
        if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            data = list;
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    list.add(json2data(value));
                }
                else list.add(value);
            }
        }
        else if (json instanceof JSONObject) {
            JSONObject jObj= (JSONObject) json;
            Iterator keysIt = jObj.keys();
            Map<String, Object> map = new HashMap<String, Object>();
            data = map;
            while (keysIt.hasNext()) {
                String key = keysIt.next().toString();
                Object value = jObj.get(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    map.put(key, json2data(value));
                }

                else map.put(key, ((JSONObject) json).get(key));
            }
        }
        return data;
    }

    private static Object data2json(Object data) throws JSONException {
        Object json = null;
        if (data instanceof Map) {
            JSONObject jObj = new JSONObject();
            json = jObj;
            for (Object key: ((Map) data).keySet()) {
                Object value = ((Map)data).get(key);
                // Entries with a null key or value are dropped instead of being written.
                if (value != null && key != null) {
                    if ((value instanceof List) || (value instanceof Map)) {
                        jObj.put(key.toString(), data2json(value));
                    }
                    else {
                        jObj.put(key.toString(), value);
                    }
                }
            }
        }
        else if (data instanceof List) {
            JSONArray jArray = new JSONArray();
            json = jArray;
            for (Object value: (List) data) {
                // Null list elements are skipped, so the written array can be shorter than the
                // list.
                if (value != null) {
                    if ((value instanceof List) || (value instanceof Map)) {
                        jArray.put(data2json(value));
                    } else jArray.put(value);
                }
            }
        }
        else {
            // Scalars such as strings and numbers pass through unchanged and are stored as JSON
            // values.
            json = data;
        }
        return json;
    }

}
