/*
 * Static helpers for the printer layer: null-tolerant DOM lookups and serialization, fixed-width
 * string padding and cutting for receipt columns, number parsing and formatting, and pixel-size
 * estimates from content length. It also checks USB devices against the model table in
 * dsImpressora and prepares bitmaps for raster printing. No state is kept between calls; each
 * model lookup builds a fresh dsImpressora, and the connection type is read from Conexao when
 * needed. For an image, removeAlpha, resizeBitmap and convertBitmapToESC can be chained in that
 * order: transparent areas become white, the width is fitted to 384 or 576 pixels, and the result
 * is packed into a GS v 0 raster command.
 */
package com.altania.e1.Impressora.Utilidades;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Config.dsImpressora;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utilidades {
    /**
     * Used only by resizeBitmap; the log helpers below take their own TAG parameter, which hides
     * this one.
     */
    private static final String TAG = "Utilidades";

    /**
     * Checks only direct children, in document order, and returns the first exact, case-sensitive
     * name match. With isElement true only element children count; otherwise any node type can
     * match, e.g. "#text" returns the first text child. parent must not be null.
     */
    public static Node namedItem(Node parent, String name, boolean isElement){
        if (name == null) name = "";
        NodeList children = parent.getChildNodes();
        int i = 0;
        Node child;
        String nodeName;
        while (i < children.getLength()){
            child = children.item(i);
            if (isElement) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    nodeName = child.getNodeName();
                    if (nodeName.equals(name)) {
                        return child;
                    }
                }
            } else {
                nodeName = child.getNodeName();
                if (nodeName.equals(name)) {
                    return child;
                }
            }
            i++;
        }
        return null;
    }

    /**
     * Unlike namedItem, this searches all descendants. A null or non-element parent, a Document
     * included, yields an empty list instead of null, so callers can loop on getLength() without
     * checks.
     */
    public static NodeList elementsByTagName(Node parent, String name) {
        if (name == null) name = "";
        NodeList nodeList;
        if ((parent != null) && (parent.getNodeType() == Node.ELEMENT_NODE)){
            nodeList = ((Element)parent).getElementsByTagName(name);
        } else {
            nodeList = new NodeList(){
                @Override
                public Node item(int i) {
                    return null;
                }

                @Override
                public int getLength() {
                    return 0;
                }
            };
        }
        return nodeList;
    }

    /**
     * Returns "" for a null or non-element node; DOM getAttribute also gives "" for a missing
     * attribute, so absent and empty values look the same.
     */
    public static String attribute(Node node, String name){
        if (name == null) name = "";
        String value;
        if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE)) {
            value = ((Element) node).getAttribute(name);
        } else {
            value = "";
        }
        return value;
    }

    /**
     * A null afterNode, or one that is the last child, gives a null reference node, and DOM
     * insertBefore then appends node at the end.
     */
    public static Node insertAfter(Node parent, Node node, Node afterNode){
        return parent.insertBefore(node, (afterNode == null) ? null : afterNode.getNextSibling());
    }

    /**
     * Mirror of insertAfter: a null beforeNode puts node first, or appends it when parent has no
     * children.
     */
    public static  Node insertBefore(Node parent, Node node, Node beforeNode){
        return parent.insertBefore(node, (beforeNode == null) ? parent.getFirstChild() : beforeNode);
    }

    public static Node appendChild(Node parent, Node node){
        if ((parent != null)&&(node != null)) {
            return parent.appendChild(node);
        } else {
            return null;
        }
    }

    /**
     * Returns null and changes nothing if any argument is null or newChild is oldChild itself.
     */
    public static Node replaceChild(Node parent, Node newChild, Node oldChild){
        if ((parent != null)&&(newChild != null)&&(oldChild != null)&&(!newChild.isSameNode(oldChild))) {
            return parent.replaceChild(newChild, oldChild);
        } else {
            return null;
        }
    }

    public static Node removeChild(Node parent, Node child){
        if ((parent != null)&&(child != null)){
            return parent.removeChild(child);
        } else {
            return null;
        }
    }

    /**
     * The markup comes out with no XML declaration and no added indentation; transformer errors
     * propagate to the caller.
     */
    public static String doc2string(Document doc) throws Exception {
        StringWriter stringWriter = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));
        return stringWriter.toString();
    }

    public static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    // Converte Integer em 16 bits e suas posições
    public static BitSet intToBits(int value){
        BitSet bits = new BitSet(16);
        String binary = Integer.toBinaryString(value);
        if (binary.length() <= 16) {
            int i;
            String value1 = "";
            String value2;
            for (i = binary.length(); i < 16; i++) value1 += "0";
            value2 = value1 + binary;
            value1 = "";
            for (i = 15; i >= 0; i--) { value1 += value2.charAt(i); }
            for (i = 15; i >= 0; i--) { if (value1.charAt(i) == '1') { bits.set(i); } }
        }
        return bits;
    }

    /**
     * Length is clamped to 0..text length, so out-of-range values never throw: truncate("abc", 10)
     * gives "abc".
     */
    public static String truncate(String text, int length){
        if (text == null) text = "";
        if (length < 0) length = 0;
        else if (length > text.length()) length = text.length();
        return text.substring(0, length);
    }

    /**
     * Pads on the right up to length: ("ab", 5, '.', false) gives "ab...". Longer text stays whole
     * unless truncate is set, which keeps its first length characters; a negative length means no
     * padding.
     */
    public static String leftJustified(String text, int length, char padChar, boolean truncate){
        String value = "";
        if (text == null) text = "";
        if (length < 0) length = text.length();
        for (int i = text.length(); i < length; i++) value += padChar;
        value = text + value;
        if (truncate) value = truncate(value, length);
        return value;
    }

    /**
     * Pads on the left: ("7", 3, '0', false) gives "007". With truncate, longer text keeps its
     * leading characters, so ("12345", 3, '0', true) gives "123".
     */
    public static String rightJustified(String text, int length, char padChar, boolean truncate){
        String value = "";
        if (text == null) text = "";
        if (length < 0) length = text.length();
        for (int i = text.length(); i < length; i++) value += padChar;
        value = value + text;
        if (truncate) value = truncate(value, length);
        return value;
    }

    /**
     * The sign of length picks the side: positive right-aligns, negative left-aligns to |length|,
     * so ("42", -5, ' ') gives "42   ". Text already at least |length| long comes back unchanged,
     * never cut.
     */
    public static String arg1(String text, int length, char padChar){
        if (text == null) text = "";
        if (Math.abs(length) > text.length()) {
            if (length > 0) text = rightJustified(text, length, padChar, false);
            else text = leftJustified(text, -1*length, padChar, false);
        }
        return text;
    }

    /**
     * A start beyond the end pads with spaces first: insert("ab", 4, "X") gives "ab  X". A
     * negative start or a null insertText returns text unchanged.
     */
    public static String insert(String text, int start, String insertText){
        if (text == null) text = "";
        if (insertText == null) return text;
        if (start < 0) return text;
        else if (start > text.length()) return leftJustified(text, start, ' ', true) + insertText;
        else return text.substring(0, start) + insertText + text.substring(start);
    }

    public static String prepend(String text, String prependText){
        if (prependText == null) prependText = "";
        if (text == null) text = "";
        return prependText + text;
    }

    /**
     * Start is clamped at 0, and a start past the end gives "". A negative length, or one beyond
     * the rest, returns the whole remainder: mid("abcdef", 2, 3) gives "cde" and mid("abcdef", 2,
     * 9) gives "cdef".
     */
    public static String mid(String text, int start, int length){
        if (text == null) text = "";
        String value;
        if (start < 0) start = 0;
        if (start > text.length()) return "";
        else {
            value = text.substring(start);
            if ((length >= 0) && (length <= value.length())) {
                value = value.substring(0, length);
            }
        }
        return value;
    }

    public static String left(String text, int length){
        if (text == null) text = "";
        if ((length < 0) || (length > text.length())) length = text.length();
        return text.substring(0, length);
    }

    /**
     * right("abcdef", 2) gives "ef"; as in left, a negative or oversized length returns the whole
     * text.
     */
    public static String right(String text, int length){
        if (text == null) text = "";
        if ((length < 0) || (length > text.length())) length = text.length();
        return text.substring(text.length() - length);
    }

    /**
     * Whole values get ".00", so 3.0 gives "3.00". Otherwise Double.toString is used, and cont,
     * the digit count of the integer part, locates the decimals: "2.5" is shorter than cont + 3,
     * so "0" is added, giving "2.50". Longer strings are cut at the first '0' found after two
     * decimals: 1.23045 gives "1.23", while 1.2345 has no such zero and stays "1.2345".
     */
    public static String numFmt(double value){
        String value_s;
        int value_i = (int)value;
        int cont = Integer.toString(value_i).length();
        if (value == value_i){
            value_s = value_i+".00";
        } else {
            value_s = Double.toString(value);
            if (value_s.length() < cont + 3){
                value_s = value_s + "0";
            } else if (value_s.length() > cont + 3){
                // a busca pelo primeiro '0' começa após duas casas decimais
                cont += 3;
                while (cont < value_s.length()){
                    if (value_s.charAt(cont) == '0') { break; }
                    cont++;
                }
                value_s = value_s.substring(0, cont);
            }
        }
        return value_s;
    }

    /**
     * Parsing as a double lets "12.9" give 12 and "-3.7" give -3 by truncation toward zero;
     * out-of-range values saturate at the int limits. Null, empty or unparsable input gives 0, the
     * last after printing the stack trace.
     */
    public static int getInt(String value){
        if (value == null) value = "";
        double value_d;
        if (value.length() == 0) value = "0";
        try {
            value_d = Double.parseDouble(value);
        } catch (NumberFormatException nFEx){
            nFEx.printStackTrace();
            value_d = Double.parseDouble("0");
        }
        return (int)value_d;
    }

    /**
     * Masking with 0xFF keeps negative bytes to two digits, so -1 prints as FF or ff; null gives
     * an empty result.
     */
    public static String toHex(byte[] bytes, boolean upperCase){
        if (bytes == null) bytes = "".getBytes();
        StringBuilder sb = new StringBuilder();
        if (upperCase) {
            for(byte b: bytes){ sb.append(String.format("%02X", b & 0xFF)); }
        } else {
            for(byte b: bytes){ sb.append(String.format("%02x", b & 0xFF)); }
        }
        return sb.toString();
    }

    /**
     * Returns 0 unless tamanho is 1 to 6 and conteudo has text. The length in cm grows linearly
     * with the character count, is scaled by tamanho and floored to 0.1 cm, then multiplied by a
     * factor chosen by length band and rounded. For 10 characters and tamanho 2: (10 × 0.00206888
     * + 0.33044) × 2 = 0.70, and 0.7 × 101.968506 rounds to 71.
     */
    public static int tam2px(int tamanho, String conteudo){       
    	if (tamanho < 1 || tamanho > 6 || conteudo == null || conteudo.length() == 0) return 0;
        float dpi;
        
        // pixels por cm
        int tamanhoDaString = conteudo.length();
        if (tamanhoDaString <= 50) {

            dpi = 101.968506f;
        } else if (tamanhoDaString <= 100) {

            dpi = 96.850395f;
        } else if (tamanhoDaString <= 150) {

            dpi = 97.637794f;
        } else if (tamanhoDaString <= 200) {

            dpi = 92.519684f;
        } else if (tamanhoDaString <= 250) {

            dpi = 92.125984f;
        } else if (tamanhoDaString <= 300) {

            dpi = 92.519684f;
        } else if (tamanhoDaString <= 350) {

            dpi = 94.094490f;
        } else if (tamanhoDaString <= 400) {

            dpi = 95.669290f;
        }else {

            dpi = 70f;
        }
        float tamanhoEmCm = (float) Math.floor( ((tamanhoDaString * 0.00206888f)+0.33044f)  *  tamanho * 10) / 10 ;// retorna um float com a quantidade de cm
        System.out.println("Tamanho calculado: " + tamanhoEmCm + " cm");
        return Math.round(tamanhoEmCm * dpi);
    }

    /**
     * Same scheme as tam2px, with the factor picked by exact length up to 4 and by bands above
     * that. For 5 characters and largura 3: (5 × 0.139473 + 0.415674) × 3 = 3.339, floored to 3.3,
     * and 3.3 × 80.708664 rounds to 266.
     */
    public static int larg2px(int largura, String conteudo) {
    	if (largura < 1 || largura > 6 || conteudo == null || conteudo.length() == 0) return 0;
        float dpi;
        // pixels por cm
    	
        int multiplicador = conteudo.length();  
        
        
        
        if(multiplicador == 1) {
        	dpi = 79.133858f;
        } else if(multiplicador == 2) {
        	dpi = 86.614174f;
        } else if(multiplicador == 3) {
        	dpi = 80.314964f;
        } else if(multiplicador == 4) {
        	dpi = 81.889760f;
        } else if(multiplicador <= 7) {
        	dpi = 80.708664f;
        } else if(multiplicador <= 10) {
        	dpi = 80.314964f;
        }else if(multiplicador <= 15) {
        	dpi = 79.527559f;
        }else if(multiplicador <= 20) {
        	dpi = 92.519684f;
        }else if(multiplicador <= 25) {
        	dpi = 80.314964f;
        }else if(multiplicador <= 30) {
        	dpi = 80.314964f;
        }else {
        	dpi = 59.055120f;
        }

        
       //coeficiente linear = 0.415674
       //tangente = 0.139473
        float tamanhoEmCm = (float) Math.floor( ((multiplicador * 0.139473f)+0.415674f) *  largura* 10) / 10;
        System.out.println("Largura calculada: " + tamanhoEmCm + " cm");
        return Math.round(tamanhoEmCm * dpi);
    }

    /**
     * 
     * @param directLoad define se o processo deve ser terminado ao encontrar 0x00
     */
    public static ArrayList<Byte> bytes2array(boolean directLoad, byte... bytes){
        // A null array gives an empty list, and the stopping 0x00 is not included: (true, 1, 2, 0,
        // 3) gives [1, 2].
        ArrayList<Byte> array = new ArrayList<>();
        if (bytes == null) bytes = new byte[0];
        for (byte b: bytes) {
            if ((b == 0x00)&&(directLoad)) { break; }
            array.add(b);
        }
        return array;
    }

    /**
     * 
     * @param directLoad define se o processo deve ser terminado ao encontrar 0x00
     */
    public static byte[] array2bytes(boolean directLoad, ArrayList<Byte> array){
        if (array == null) array = new ArrayList<>();
        // The array always has the list's full size, so stopping at 0x00 leaves that position and
        // every later one at 0: [1, 0, 3] with directLoad true gives {1, 0, 0}. Null elements
        // throw on unboxing.
        byte[] value = new byte[array.size()];
        for (int i = 0; i < value.length; i++){
            if ((array.get(i) == 0x00)&&(directLoad)) { break; }
            value[i] = array.get(i);
        }
        return value;
    }

    /*
    Retorna as informações do modelo de impressora com base no código fornecido;
    Caso o código não exista em dsImpressora, o método retorna null;
     */
    public static dsImpressora.infoHW getPrinterInfo(String idHW){
        if (idHW == null) return null;
        // The id is matched whatever its case, as the model names in dsImpressora mix cases.
        dsImpressora dsPrinter = new dsImpressora();
        // The first entry in table order whose modelo matches wins.
        for(int i = 0; i < dsPrinter.getIDHardwareImpressoraSize(); i++){
            if (idHW.equalsIgnoreCase(dsPrinter.getIDHardwareImpressora(i).modelo)) {
                return dsPrinter.getIDHardwareImpressora(i);
            }
        }
        return null;
    }

    // Verifica se o dispositivo é uma impressora (classe 7 - USB printer interface)
    public static boolean isPrinter(UsbDevice usbDev){
        if (usbDev == null) return false;
        // Every interface is checked, so a composite device counts when any one of its interfaces
        // has the printer class.
        for(int i = 0; i < usbDev.getInterfaceCount(); i++){
            if (usbDev.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER){
                return true;
            }
        }
        return false;
    }

    // Caso o dispositivo seja uma impressora da Altania (segundo dsImpressora),
    // o método retorna o modelo da impressora; caso contrário, retorna null.
    public static String isAltaniaPrinter(UsbDevice usbDev){
        if (!isPrinter(usbDev)) return null;
        dsImpressora dsPrinter = new dsImpressora();
        int i;
        // Both the printer class and the exact VID/PID pair must match; the modelo of the first
        // matching table entry is returned.
        for(i = 0; i < dsPrinter.getIDHardwareImpressoraSize(); i++){
            if ((usbDev.getVendorId() == dsPrinter.getIDHardwareImpressora(i).VID)&&(usbDev.getProductId() == dsPrinter.getIDHardwareImpressora(i).PID)){
                return dsPrinter.getIDHardwareImpressora(i).modelo;
            }
        }
        return null;
    }

    // Verifica se o dispositivo referido pelo parâmetro usbDev é uma impressora Altania do modelo referido pelo
    // parâmetro modelo. Caso positivo, retorna verdadeiro; caso contrário, falso.
    public static boolean isCurrentPrinter(UsbDevice usbDev, String modelo){
        if ((usbDev == null)||(modelo == null)) return false;
        // An unknown model name gives false; the && chain runs the interface scan only after both
        // ids have matched.
        dsImpressora.infoHW info = getPrinterInfo(modelo);
        if (info == null) return false;
        return (usbDev.getVendorId() == info.VID)&&(usbDev.getProductId() == info.PID)&&(isPrinter(usbDev));
    }

    /*
    Redimensiona um bitmap para que sua largura não ultrapasse a largura
    máxima suportada pela impressora, mantendo a altura proporcional à
    largura para evitar que a imagem fique distorcida.
     */
    public static Bitmap resizeBitmap(Bitmap image, int modelo){
        if (image == null) return null;
        Bitmap resized_image;
        // Images are only shrunk: one wider than the limit keeps its aspect ratio, so 800 × 600
        // with a 576 limit becomes 576 × 432, since 600 × 576 / 800 = 432. Narrower images keep
        // their size.
        int resized_height = image.getHeight(), resized_width = image.getWidth();
        // Obtém a largura máxima (em pixel) suportada pelo modelo.
        int max_width = getMaxWidthForPrinter(modelo);
        if(resized_width > max_width) {
            // Modifica a altura de forma que ela se mantenha proporcional à largura.
            resized_height = Math.round((float) (resized_height*max_width) / resized_width);
            resized_width = max_width;
        }

        // Somente para depuração.
        Log.d(TAG, String.format("Width: %d ; Height: %d", resized_width, resized_height));
        
        resized_image = Bitmap.createScaledBitmap(image, resized_width, resized_height, true);
        return resized_image;
    }

    public static int getMaxWidthForPrinter(int modelo) {
        int max_width_in_pixel;
        // 384 is returned only for the three listed connection types when is80Printer rejects the
        // model; every other case gets 576. The connection type is read on each call.
        int conexaoTipo = Conexao.getTipo();
        if ( (conexaoTipo == Conexao.CONEXAO_SMARTPOS || conexaoTipo == Conexao.CONEXAO_M8 || conexaoTipo == Conexao.CONEXAO_IMIN) && !is80Printer(modelo) ) {
            // largura máxima para impressoras que não são de 80 mm
            max_width_in_pixel = 384;
        } else {
            max_width_in_pixel = 576;
        }
        return max_width_in_pixel;
    }

    public static byte[] decodeBase64(String str){
        // Base64.DEFAULT accepts line breaks in the input; malformed input throws
        // IllegalArgumentException.
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static String readFromFile(String path) throws IOException{

        if (path == null) return null;

        // The path is relative to the external storage root. Lines are joined with no separator,
        // so "a" and "b" on two lines come back as "ab". A missing file throws
        // FileNotFoundException.
        File file = new File(Environment.getExternalStorageDirectory(), path);

        BufferedReader reader = new BufferedReader(new FileReader(file));
        StringBuilder builder = new StringBuilder();

        String line = "";
        while((line = reader.readLine()) != null){
            builder.append(line);
        }

        reader.close();
        return builder.toString();
    }

    public static void logarEntrada(String TAG, String nomeFuncao){
        // Each wrapper puts a fixed label before its values, so logarEntrada(TAG, "abrir") logs
        // "Entrada da função, abrir" at info level.
        iLogar(TAG, "Entrada da função", nomeFuncao);
    }

    public static void logarParametros(String TAG, String ...parametros){
        iLogar(TAG, "Parâmetro(s)", parametros);
    }

    public static void logarRetornos(String TAG, String ...retornos){
        iLogar(TAG, "Retorno(s)", retornos);
    }

    public static void logarSaida(String TAG, String nomeFuncao){
        iLogar(TAG, "Saída da função", nomeFuncao);
    }

    // Método auxiliar que concentra o bloco de código de repetição das funções de log.
    private static void iLogar(String TAG, String tipoDiscriminado, String ...coisaLogada){
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
        // label is inserted at index 0. Null items are written as "null".
        List<String> iCoisaLogada = new ArrayList<>(Arrays.asList(coisaLogada));
        iCoisaLogada.add(0, tipoDiscriminado);
        StringBuilder logBuilder = new StringBuilder();
        for(int i = 0, tamanhoIcl = iCoisaLogada.size(); i < tamanhoIcl; i++){
            // separa os itens por vírgula, exceto após o último
            if(i < (tamanhoIcl - 1)){
                logBuilder.append(iCoisaLogada.get(i)).append(", ");
            } else {
                logBuilder.append(iCoisaLogada.get(i));
            }
        }
        Log.i(TAG, logBuilder.toString());
    }

    /*
    Remove o canal alpha de um Bitmap.
     */
    public static Bitmap removeAlpha(Bitmap image) {

        Bitmap alphaRemovedImage;

        // Transparent pixels end up white because white is painted before the image is drawn over
        // it. An image without an alpha channel is returned as the same object; otherwise a new
        // ARGB_8888 bitmap with every pixel opaque is returned. A null image throws.
        if(image.hasAlpha()) {
            alphaRemovedImage = Bitmap.createBitmap(
                image.getWidth(),
                image.getHeight(),
                Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(alphaRemovedImage);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(image, 0, 0, null);

            return alphaRemovedImage;
        }

        return image;
    }

    /*
    Converte um Bitmap para o formato de dados ESC/POS (GS v 0),
    para que seja enviado à impressora para a impressão de imagem.

    A largura é arredondada para um múltiplo de 8, pois cada byte
    representa 8 pixels de uma linha.
     */
    public static byte[] convertBitmapToESC(Bitmap bitmap) {

        // imgWidth em pixels e imgHeight em pixels.
        int imgWidth = ((bitmap.getWidth() + 7) / 8) * 8;
        int imgHeight = bitmap.getHeight();

        // Cria novo ByteArrayOutputStream
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // Tx
        byteStream.write(0x1D);
        byteStream.write(0x76);
        byteStream.write(0x30);
        byteStream.write(0x00);

        // xL xH
        int widthBytes = ((imgWidth + 7) / 8);
        byteStream.write(widthBytes % 256);
        byteStream.write(widthBytes / 256);

        // yL yH
        byteStream.write(imgHeight % 256);
        // The height is split the same way, low byte first: 300 rows give yL 44 and yH 1, since
        // 300 = 256 + 44.
        byteStream.write(imgHeight / 256);

        // CALCULA O MONOCROMO E O SALVA NO BYTEARRAY
        for (int i = 0; i < imgHeight; i++) {
            for (int k = 0; k < imgWidth; k += 8) {
                int data = 0;
                for (int j = 0; j < 8; j++) {
                    // Padding columns past the real width stay 0 and print white.
                    if (k + j < bitmap.getWidth()) {

                        int pix = bitmap.getPixel(k + j, i);
                        int r = (pix >> 16) & 0xFF;
                        int g = (pix >> 8) & 0xFF;
                        int b = pix & 0xFF;
                        // Alpha is ignored and only the RGB mean decides darkness, so fully
                        // transparent black pixels print black unless removeAlpha ran first.
                        int grey = (r + g + b) / 3;

                        if (grey < 128) {
                            // The leftmost pixel of each group of eight goes to the most
                            // significant bit.
                            data |= (0x80 >> j);
                        }
                    }
                }
                byteStream.write(data);
            }
        }

        return byteStream.toByteArray();
    }
    public static String FormatarMoeda(String moeda) {
    	// Every comma becomes a dot before parsing, so "1234,5" gives 1234.5, formatted in pt-BR
    	// as "1.234,50". Input that already has thousands separators, like "1.234,56", becomes
    	// "1.234.56", fails to parse and is returned unchanged.
    	if (moeda == null || moeda.isEmpty()) {
            return "";
        }
        try {
            // Padronizando para usar o ponto como separador decimal
            double valor = Double.parseDouble(moeda.replace(",", "."));

            // Formatando o valor com vírgula como separador decimal
            NumberFormat nf = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            return nf.format(valor);
        } catch (NumberFormatException e) {
            // Lidar com a exceção de formato inválido
            return moeda;
        }
    }
    
    /*
    Verifica se o modelo é uma impressora de 80 mm.
    */
    private static boolean is80Printer(int modelo){
        // Only 19, 16 and 22 return true; other model codes that modificarEscPos switches, such as
        // 15 or 24, return false here.
        boolean is80 = false;
        switch(modelo){
            case 19:
            case 16:
            case 22:
                is80 = true;
                break;
        }
        return is80;
    }
}
