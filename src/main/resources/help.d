~bShopping list~d
Keeps the list of what to buy. Each item has a name, a quantity, a price and a colour; the list is grouped by colour and saved when you exit.

~uKeys~d
Up and down move through the list. Fire checks an item, or unchecks it; a checked item is ~ldone~d and counted in the header. Clear deletes the item after a question. Menu opens the toolbar.

~uToolbar~d
Arrows or 2, 4, 6 and 8 move, fire opens. Add makes a new item, Edit changes the highlighted one, Delete all empties the list, Help shows this text, About names the maker and Exit saves the list and quits. Back closes the toolbar.

~uForm~d
Item takes letters: press a key again within half a second for its next letter. Quantity takes digits, and * changes the sign. Fire on ~c#E65540#Colour~d opens the colours, up and down choose and fire takes one. The right soft key adds or saves the item.