package game;

import util.GameConfig;

import javax.microedition.lcdui.Graphics;

/**
 * Two-level picker: 26 letter tabs, each holding its own list of countries ending in "other".
 */
final class CountrySelector {
	int selectedGroup;// the currently selected 'TAB'
	int selectedItem;// a pointer to the selected item within a tab

	// the string array to hold all alphabets
	String[][] countries;

	// the string array to hold all alphabets
	String[] letters;

	private final GameCanvas owner;

	CountrySelector(final GameCanvas caller) {
		owner = caller;

		// initialize the selected item tab to the first item and tab
		selectedGroup = 0;
		selectedItem = 0;

		// letters[i] is the tab label for countries[i]; both arrays must keep 26 entries in the
		// same order.
		letters = new String[26];

		letters[0] = "a";
		letters[1] = "b";
		letters[2] = "c";
		letters[3] = "d";
		letters[4] = "e";
		letters[5] = "f";
		letters[6] = "g";
		letters[7] = "h";
		letters[8] = "i";
		letters[9] = "j";
		letters[10] = "k";
		letters[11] = "l";
		letters[12] = "m";
		letters[13] = "n";
		letters[14] = "o";
		letters[15] = "p";
		letters[16] = "q";
		letters[17] = "r";
		letters[18] = "s";
		letters[19] = "t";
		letters[20] = "u";
		letters[21] = "v";
		letters[22] = "w";
		letters[23] = "x";
		letters[24] = "y";
		letters[25] = "z";

		// a 2 dimensional string array to store all the country names
		countries = new String[26][];
		countries[0] = new String[] { "Algeria", "Argentina", "Armenia",
				"Australia", "Austria", "Azerbaijan", "other" };
		countries[1] = new String[] { "Bahrain", "Bangladesh", "Belgium",
				"Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria",
				"other" };
		countries[2] = new String[] { "Cambodia", "Canada", "Chile", "China",
				"Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic",
				"other" };
		countries[3] = new String[] { "Denmark", "other" };
		countries[4] = new String[] { "Ecuador", "Egypt", "Estonia",
				"Ethiopia", "other" };
		countries[5] = new String[] { "Finland", "France", "other" };

		countries[6] = new String[] { "Germany", "Ghana", "Greece", "other" };
		countries[7] = new String[] { "Hong Kong", "Hungary", "other" };
		countries[8] = new String[] { "India", "Indonesia", "Iran", "Ireland",
				"Israel", "Italy", "other" };
		countries[9] = new String[] { "Jamaica", "Japan", "Jordan", "other" };

		countries[10] = new String[] { "Kazakhstan", "Kenya", "Kuwait", "other" };
		countries[11] = new String[] { "Latvia", "Lebanon", "Libya",
				"Lithuania", "other" };
		countries[12] = new String[] { "Macao", "Macedonia", "Malaysia",
				"Mauritius", "Mexico", "Morocco", "other" };
		countries[13] = new String[] { "Namibia", "Nepal", "Netherlands",
				"New Zealand", "Nigeria", "Norway", "other" };
		countries[14] = new String[] { "Oman", "other" };
		countries[15] = new String[] { "Pakistan", "Paraguay", "Peru",
				"Philippines", "Poland", "Portugal", "other" };
		countries[16] = new String[] { "Qatar", "other" };
		countries[17] = new String[] { "Romania", "Russia", "other" };
		countries[18] = new String[] { "Saudi Arabia", "Serbia", "Singapore",
				"Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka",
				"Sweden", "Switzerland", "Syria", "other" };
		countries[19] = new String[] { "Taiwan", "Tanzania", "Thailand",
				"Turkey", "other" };
		countries[20] = new String[] { "Uganda", "Ukraine",
				"United Arab Emirates", "United Kingdom", "United States",
				"Uruguay", "other" };
		countries[21] = new String[] { "Venezuela", "Vietnam", "other" };
		countries[22] = new String[] { "other" };
		countries[23] = new String[] { "other" };

		countries[24] = new String[] { "Yemen", "other" };
		countries[25] = new String[] { "Zambia", "Zimbabwe", "other" };
	}

	final void paintCountries(Graphics g) {// compute here the position &
		// dimension to make it dynamic

		int titleY = 0;
		int listY = 0;
		int tabX = 0;
		int tabY = 0;
		int tabWidth = 0;

		if (GameConfig.detectScreenType() == 1) { // 240X320
			titleY = 105;
			listY = 137;
			tabX = 48;
			tabY = 120;
			tabWidth = 11;
		} else if (GameConfig.detectScreenType() == 2) { // 176X220
			titleY = 58;
			listY = 92;
			tabX = 18;
			tabY = 83;
			tabWidth = 10;
		} else if (GameConfig.detectScreenType() == 3
				|| GameConfig.detectScreenType() == 4) { // 128X128
			// 128X160
			titleY = 51 - (GameConfig.detectScreenType() == 3 ? 0 : 35);
			listY = 68 - (GameConfig.detectScreenType() == 3 ? 0 : 30);
			tabX = 10;
			tabY = 60 - (GameConfig.detectScreenType() == 3 ? 0 : 35);
			tabWidth = 8;
		}

		// Screen types 1 and 2 show 15 tabs, types 3 and 4 show 14, because the integer division
		// gives 0 or 1.
		int maxTab = 15 - GameConfig.detectScreenType() / 3; // letter tabs shown at once
		int lastTab = maxTab - 1; // last visible tab

		// draw the alphabet tabs first; past the visible range the selected
		// letter stays on the last tab

		Screen.drawText(g, "select your country",
				GameConfig.screenWidth / 2, titleY, GameConfig.whiteFont);

		// Once the selection goes past the visible tabs, the strip scrolls so the selected letter
		// stays on the last slot, lastTab. Example with 15 tabs and group 20: slots show letters 6 to
		// 20.
		for (int i = 0; i < maxTab; i++)
			if (selectedGroup < maxTab) {
				if (i == selectedGroup)
					Screen.drawText(g, letters[i], tabX + i * tabWidth, tabY,
							GameConfig.blackFont);
				else
					Screen.drawText(g, letters[i], tabX + i * tabWidth, tabY,
							GameConfig.whiteFont);
			} else {
				if (i == lastTab)
					Screen.drawText(g, letters[i + (selectedGroup - lastTab)], tabX
							+ i * tabWidth, tabY, GameConfig.blackFont);
				else
					Screen.drawText(g, letters[i + (selectedGroup - lastTab)], tabX
							+ i * tabWidth, tabY, GameConfig.whiteFont);
			}

		// draw the countries

		for (int i = 0; i < countries[selectedGroup].length; i++) {

			if (i == selectedItem)
				Screen.drawText(g, countries[selectedGroup][i],
						GameConfig.screenWidth / 2, i * (tabWidth - 1) + listY,
						GameConfig.blackFont);
			else
				Screen.drawText(g, countries[selectedGroup][i],
						GameConfig.screenWidth / 2, i * (tabWidth - 1) + listY,
						GameConfig.whiteFont);
		}

	}

	// handle keystrokes for choosing a tab and an item
	final void handleKey(int keyCode) {
		if ((keyCode == owner.gameConfig.leftKey) || (keyCode == owner.gameConfig.leftKeyAlt)) {
			// Tabs wrap around: one step left of "a" goes to "z", and one step right of "z" goes
			// to "a".
			selectedGroup = selectedGroup <= 0 ? selectedGroup + 25
					: selectedGroup - 1;
			// The item is reset on every tab change, because the new group may be shorter than the
			// old one.
			selectedItem = 0;

		} else if ((keyCode == owner.gameConfig.rightKey) || (keyCode == owner.gameConfig.rightKeyAlt)) {
			selectedGroup = selectedGroup >= 25 ? 0 : selectedGroup + 1;
			selectedItem = 0;

			// go to the previous item, wrapping to the last
		} else if ((keyCode == owner.gameConfig.upKey) || (keyCode == owner.gameConfig.upKeyAlt)) {
			selectedItem = selectedItem <= 0 ? selectedItem
					+ (countries[selectedGroup].length - 1) : selectedItem - 1;
		} else if ((keyCode == owner.gameConfig.downKey) || (keyCode == owner.gameConfig.downKeyAlt)) {
			selectedItem = selectedItem >= countries[selectedGroup].length - 1 ? 0
					: selectedItem + 1;

		} else if ((keyCode == owner.gameConfig.fireKey) || (keyCode == owner.gameConfig.fireKeyAlt)) {

			// The chosen name is stored on the MIDlet before the form is shown; the form was set
			// up with the score in Scene.handleKey.
			owner.midlet.country = countries[selectedGroup][selectedItem];
			owner.showForm();

		}
	}
}
