package com.obvivio.ais.oda.translator;

class QBETranslatorClosure {}
