/*
 * Captures ArrayList<Classe> as a full generic type for Gson parsing.
 */
package com.selsatec.ikenTeacher.ui.feed

import com.google.gson.reflect.TypeToken
import com.selsatec.ikenTeacher.model.Classe

class FeedClasseTypeToken : TypeToken<ArrayList<Classe>>()
