/*
 * Stand-in for the e-signature library's smart card configuration reader. The file lists the card
 * types, each a card-type element with the attributes name and library (its PKCS#11 module).
 */
package tr.gov.norverix.uekae.esya.api.smartcard.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

public class SmartCardConfigParser {

    public List<CardType> readConfig(InputStream config) throws IOException {
        try (config) {
            NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config)
                    .getElementsByTagName("card-type");
            List<CardType> cardTypes = new ArrayList<>();
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                cardTypes.add(new CardType(element.getAttribute("name"), element.getAttribute("library")));
            }
            return cardTypes;
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
