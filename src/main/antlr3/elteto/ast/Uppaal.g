/*
 * Model files (XML with the declarations, labels and system line inside) and single goal
 * expressions. Operators stand escaped, as in the files: &lt; &gt; &amp;.
 */
grammar Uppaal;

options {
  output = AST;
  ASTLabelType = CommonTree;
}

tokens {
  NTA_OPEN = '<nta>'; NTA_CLOSE = '</nta>';
  DECL_OPEN = '<declaration>'; DECL_CLOSE = '</declaration>';
  TEMPLATE_OPEN = '<template>'; TEMPLATE_CLOSE = '</template>';
  NAME_OPEN = '<name'; NAME_CLOSE = '</name>';
  PARAM_OPEN = '<parameter>'; PARAM_CLOSE = '</parameter>';
  LOCATION_OPEN = '<location'; LOCATION_CLOSE = '</location>';
  LABEL_CLOSE = '</label>';
  URGENT_TAG = '<urgent/>'; COMMITTED_TAG = '<committed/>';
  BRANCH_OPEN = '<branchpoint'; BRANCH_CLOSE = '</branchpoint>';
  INIT_OPEN = '<init';
  TRANSITION_OPEN = '<transition'; TRANSITION_CLOSE = '</transition>';
  SOURCE_OPEN = '<source'; TARGET_OPEN = '<target'; NAIL_OPEN = '<nail';
  SYSTEM_OPEN = '<system>'; SYSTEM_CLOSE = '</system>';
  EMPTY_CLOSE = '/>'; TAG_END = '>';
  KIND_INVARIANT = 'kind="invariant"'; KIND_RATE = 'kind="exponentialrate"';
  KIND_SELECT = 'kind="select"'; KIND_GUARD = 'kind="guard"'; KIND_SYNC = 'kind="synchronisation"';
  KIND_ASSIGN = 'kind="assignment"'; KIND_PROB = 'kind="probability"';

  INT = 'int'; BOOL = 'bool'; DOUBLE_KW = 'double'; CLOCK = 'clock'; CHAN = 'chan'; VOID = 'void';
  CONST = 'const'; URGENT = 'urgent'; BROADCAST = 'broadcast'; META = 'meta';
  STRUCT = 'struct'; TYPEDEF_KW = 'typedef'; SYSTEM_KW = 'system';
  IF = 'if'; ELSE = 'else'; WHILE = 'while'; FOR = 'for'; DO = 'do'; RETURN = 'return';
  TRUE = 'true'; FALSE = 'false'; AND_KW = 'and'; OR_KW = 'or'; NOT_KW = 'not'; IMPLY = 'imply';

  ASSIGN = '='; COLONASSIGN = ':='; PLUSASSIGN = '+='; MINUSASSIGN = '-='; MULASSIGN = '*=';
  DIVASSIGN = '/='; MODASSIGN = '%='; ORASSIGN = '|='; ANDASSIGN = '&amp;='; XORASSIGN = '^=';
  SHLASSIGN = '&lt;&lt;='; SHRASSIGN = '&gt;&gt;=';
  LT = '&lt;'; LE = '&lt;='; GT = '&gt;'; GE = '&gt;='; SHL = '&lt;&lt;'; SHR = '&gt;&gt;';
  AND = '&amp;&amp;'; BITAND = '&amp;'; OR = '||'; BITOR = '|'; XOR = '^'; EQ = '=='; NEQ = '!=';
  PLUS = '+'; MINUS = '-'; STAR = '*'; SLASH = '/'; PERCENT = '%'; NOT = '!'; INC = '++'; DEC = '--';
  QUESTION = '?'; COLON = ':'; DOTOP = '.'; COMMA = ','; SEMI = ';';
  LBRACK = '['; RBRACK = ']'; LPAREN = '('; RPAREN = ')'; LBRACE = '{'; RBRACE = '}';

  NTA; TEMPLATES; TEMPLATE; LOCATIONS; LOCATION; LNAME; BRANCHPOINTS; BRANCHPOINT; TRANSITIONS;
  TRANSITION; ATTRS; ATTR; INVARIANT; EXPRATE; LOCTYPE; INIT; SOURCE; TARGET; SELECT; SELECTDEF;
  GUARD; SYNC; SYNCEXPR; ASSIGNMENT; PROBABILITY; DECLLIST; TYPEDEFLIST; FUNCLIST; VARDECLLIST;
  TYPEDEF; VARDECL; VARDEF; DECLTYPE; TYPEREF; ARRAYDECL; RANGE; INITLIST; FUNCTION; PARAMLIST;
  PARAM; BLOCK; STATEMENTS; EMPTY; SYSTEMDECL; INSTANTIATION; INSTANTIATIONS; PROCESSES; CHANEXPR;
  NEG; PREINC; PREDEC; POSTINC; POSTDEC; INDEX; FIELD; CALL; ARGS; COND; DOUBLE;
}

@header {
package elteto.ast;

import elteto.ast.ASTNode.*;
}

@lexer::header {
package elteto.ast;
}

@members {
  // A syntax error ends the parse with an exception instead of being reported and recovered from.
  @Override
  protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow)
      throws RecognitionException {
    throw new MismatchedTokenException(ttype, input);
  }

  @Override
  public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow)
      throws RecognitionException {
    throw e;
  }
}

@lexer::members {
  @Override
  public void reportError(RecognitionException e) {
    throw new IllegalArgumentException(getErrorHeader(e) + " " + getErrorMessage(e, getTokenNames()), e);
  }
}

@rulecatch {
  catch (RecognitionException re) {
    throw re;
  }
}

xmlFile
  : NTA_OPEN declaration? template* system NTA_CLOSE EOF
    -> ^(NTA<UppaalXmlFile> declaration? ^(TEMPLATES<ASTList> template*) system)
  ;

singleExpressionGoal
  : expression EOF -> ^(CHANEXPR<ChannelExpr> expression)
  ;

declaration
  : DECL_OPEN declarations DECL_CLOSE -> declarations
  ;

declarations
  : (t+=typeDef | (type ID LPAREN)=> f+=function | v+=varDecl)*
    -> ^(DECLLIST<DeclList> ^(TYPEDEFLIST<ASTList> $t*) ^(FUNCLIST<ASTList> $f*) ^(VARDECLLIST<VarDeclList> $v*))
  ;

template
  : TEMPLATE_OPEN NAME_OPEN attrs TAG_END ID NAME_CLOSE parameter? declaration? location* branchpoint* init transition* TEMPLATE_CLOSE
    -> ^(TEMPLATE<Template> ID parameter? declaration? ^(LOCATIONS<ASTList> location*) ^(BRANCHPOINTS<ASTList> branchpoint*) init ^(TRANSITIONS<ASTList> transition*))
  ;

parameter
  : PARAM_OPEN (param (COMMA param)*)? PARAM_CLOSE -> ^(PARAMLIST<ParamList> param*)
  ;

location
  : LOCATION_OPEN attrs (EMPTY_CLOSE | TAG_END locationName? (invariant | rate)* locType? LOCATION_CLOSE)
    -> ^(LOCATION<Location> attrs locationName? invariant* rate* locType?)
  ;

locationName
  : NAME_OPEN attrs TAG_END ID NAME_CLOSE -> ^(LNAME<NameAttributes> ID attrs)
  ;

invariant
  : LABEL_OPEN KIND_INVARIANT attrs TAG_END expression LABEL_CLOSE -> ^(INVARIANT<Invariant> attrs expression)
  ;

rate
  : LABEL_OPEN KIND_RATE attrs TAG_END e=expression (COLON expression)? LABEL_CLOSE -> ^(EXPRATE<ExponentialRate> attrs $e)
  ;

locType
  : URGENT_TAG -> ^(LOCTYPE<LocType> URGENT_TAG)
  | COMMITTED_TAG -> ^(LOCTYPE<LocType> COMMITTED_TAG)
  ;

branchpoint
  : BRANCH_OPEN attrs (EMPTY_CLOSE | TAG_END BRANCH_CLOSE) -> ^(BRANCHPOINT<BranchPoint> attrs)
  ;

init
  : INIT_OPEN attrs EMPTY_CLOSE -> ^(INIT<Init> attrs)
  ;

transition
  : TRANSITION_OPEN attrs TAG_END source target transitionLabel* nail* TRANSITION_CLOSE
    -> ^(TRANSITION<Transition> source target transitionLabel*)
  ;

source
  : SOURCE_OPEN attrs EMPTY_CLOSE -> ^(SOURCE<Source> attrs)
  ;

target
  : TARGET_OPEN attrs EMPTY_CLOSE -> ^(TARGET<Target> attrs)
  ;

nail
  : NAIL_OPEN attrs EMPTY_CLOSE ->
  ;

transitionLabel
  : selectLabel | guardLabel | syncLabel | assignLabel | probabilityLabel
  ;

selectLabel
@after { ((ASTNode) $tree).setInputText($c.text); }
  : LABEL_OPEN KIND_SELECT attrs TAG_END c=selectList LABEL_CLOSE -> ^(SELECT<Select> attrs selectList)
  ;

selectList
  : selectDef (COMMA selectDef)* -> selectDef+
  ;

selectDef
  : ID COLON type -> ^(SELECTDEF ID type)
  ;

guardLabel
@after { ((ASTNode) $tree).setInputText($c.text); }
  : LABEL_OPEN KIND_GUARD attrs TAG_END c=expression LABEL_CLOSE -> ^(GUARD<Guard> attrs expression)
  ;

syncLabel
  : LABEL_OPEN KIND_SYNC attrs TAG_END syncExpr LABEL_CLOSE -> ^(SYNC<Synchronisation> attrs syncExpr)
  ;

syncExpr
@after { ((ASTNode) $tree).setInputText($text); }
  : postfixExpr (s=NOT | s=QUESTION) -> ^(SYNCEXPR<SyncExpr> postfixExpr $s)
  ;

assignLabel
@after { ((ASTNode) $tree).setInputText($c.text); }
  : LABEL_OPEN KIND_ASSIGN attrs TAG_END c=expressionList LABEL_CLOSE -> ^(ASSIGNMENT<Assignment> attrs expressionList)
  ;

probabilityLabel
  : LABEL_OPEN KIND_PROB attrs TAG_END expression LABEL_CLOSE -> ^(PROBABILITY<Probability> attrs expression)
  ;

attrs
  : attr* -> ^(ATTRS<ASTList> attr*)
  ;

attr
  : ID ASSIGN STRING -> ^(ATTR<Attribute> ID STRING)
  ;

system
  : SYSTEM_OPEN
    ((ID (ASSIGN | COLONASSIGN))=> i+=instantiation | t+=typeDef | (type ID LPAREN)=> f+=function | v+=varDecl)*
    SYSTEM_KW p+=ID ((COMMA | LT) p+=ID)* SEMI SYSTEM_CLOSE
    -> ^(SYSTEMDECL<SystemDecl>
         ^(DECLLIST<DeclList> ^(TYPEDEFLIST<ASTList> $t*) ^(FUNCLIST<ASTList> $f*) ^(VARDECLLIST<VarDeclList> $v*))
         ^(INSTANTIATIONS $i*) ^(PROCESSES $p+))
  ;

instantiation
  : ID (ASSIGN | COLONASSIGN) ID LPAREN expressionList? RPAREN SEMI
    -> ^(INSTANTIATION<Instantiation> ID ID ^(ARGS expressionList?))
  ;

// Declarations

typeDef
  : TYPEDEF_KW type varDef (COMMA varDef)* SEMI -> ^(TYPEDEF<TypeDef> type varDef+)
  ;

function
  : type ID LPAREN (param (COMMA param)*)? RPAREN block
    -> ^(FUNCTION<Function> type ID ^(PARAMLIST<ParamList> param*) block)
  ;

param
  : type BITAND? ID arrayDecl? -> ^(PARAM<Param> type BITAND? ID arrayDecl?)
  ;

varDecl
  : type varDef (COMMA varDef)* SEMI -> ^(VARDECL<VarDecl> type varDef+)
  ;

varDef
  : ID arrayDecl? (ASSIGN initializer)? -> ^(VARDEF<VarDef> ID arrayDecl? initializer?)
  ;

arrayDecl
  : (LBRACK expression RBRACK)+ -> ^(ARRAYDECL<ArrayDecl> expression+)
  ;

initializer
  : expression
  | LBRACE initializer (COMMA initializer)* RBRACE -> ^(INITLIST initializer+)
  ;

type
  : typePrefix* typeId -> ^(DECLTYPE<DeclType> typePrefix* typeId)
  ;

typePrefix
  : CONST | URGENT | BROADCAST | META
  ;

typeId
  : INT (LBRACK a=expression COMMA b=expression RBRACK)? -> ^(INT ^(RANGE $a $b)?)
  | BOOL | DOUBLE_KW | CLOCK | CHAN | VOID
  | STRUCT LBRACE varDecl+ RBRACE -> ^(STRUCT varDecl+)
  | ID -> ^(TYPEREF<TypeRef> ID)
  ;

// Statements

block
  : LBRACE ((type ID)=> d+=varDecl)* statement* RBRACE
    -> ^(BLOCK<Block> ^(VARDECLLIST<VarDeclList> $d+)? ^(STATEMENTS statement*))
  ;

statement
  : block
  | SEMI -> EMPTY
  | expression SEMI -> expression
  | FOR LPAREN a=optionalExpression SEMI b=optionalExpression SEMI c=optionalExpression RPAREN s=statement
    -> ^(FOR $a $b $c $s)
  | WHILE LPAREN expression RPAREN statement -> ^(WHILE expression statement)
  | DO statement WHILE LPAREN expression RPAREN SEMI -> ^(DO statement expression)
  | IF LPAREN expression RPAREN s1=statement (options {greedy=true;} : ELSE s2=statement)? -> ^(IF expression $s1 $s2?)
  | RETURN expression? SEMI -> ^(RETURN expression?)
  ;

optionalExpression
  : expression
  | -> EMPTY
  ;

// Expressions, loosest binding first

expressionList
  : expression (COMMA expression)* -> expression+
  ;

expression
  : conditional ((ASSIGN | COLONASSIGN | PLUSASSIGN | MINUSASSIGN | MULASSIGN | DIVASSIGN | MODASSIGN
                 | ORASSIGN | ANDASSIGN | XORASSIGN | SHLASSIGN | SHRASSIGN)^ expression)?
  ;

conditional
  : (c=implication -> $c) (QUESTION a=expression COLON b=conditional -> ^(COND $c $a $b))?
  ;

implication
  : disjunction (IMPLY^ disjunction)*
  ;

disjunction
  : conjunction ((OR | OR_KW)^ conjunction)*
  ;

conjunction
  : bitOr ((AND | AND_KW)^ bitOr)*
  ;

bitOr
  : bitXor (BITOR^ bitXor)*
  ;

bitXor
  : bitAnd (XOR^ bitAnd)*
  ;

bitAnd
  : equality (BITAND^ equality)*
  ;

equality
  : relation ((EQ | NEQ)^ relation)*
  ;

relation
  : shift ((LT | LE | GT | GE)^ shift)*
  ;

shift
  : additive ((SHL | SHR)^ additive)*
  ;

additive
  : multiplicative ((PLUS | MINUS)^ multiplicative)*
  ;

multiplicative
  : unary ((STAR | SLASH | PERCENT)^ unary)*
  ;

unary
  : MINUS unary -> ^(NEG unary)
  | PLUS unary -> unary
  | NOT unary -> ^(NOT unary)
  | NOT_KW unary -> ^(NOT unary)
  | INC unary -> ^(PREINC unary)
  | DEC unary -> ^(PREDEC unary)
  | postfixExpr
  ;

postfixExpr
  : (primary -> primary)
    ( LBRACK e=expression RBRACK -> ^(INDEX $postfixExpr $e)
    | DOTOP f=ID -> ^(FIELD $postfixExpr $f)
    | LPAREN l=expressionList? RPAREN -> ^(CALL $postfixExpr ^(ARGS $l?))
    | INC -> ^(POSTINC $postfixExpr)
    | DEC -> ^(POSTDEC $postfixExpr)
    )*
  ;

primary
  : NUMBER | DOUBLE | TRUE | FALSE | ID
  | LPAREN expression RPAREN -> expression
  ;

// Lexer

ID : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')* ;

NUMBER : ('0'..'9')+ ('.' ('0'..'9')+ { $type = DOUBLE; })? ;

STRING : '"' (~'"')* '"' ;

WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;

// A raw '<' cannot stand in XML text, so a comment ends at the tag that closes its element.
LINE_COMMENT : '//' ~('\n' | '\r' | '<')* { $channel = HIDDEN; } ;

BLOCK_COMMENT : '/*' (options {greedy=false;} : .)* '*/' { $channel = HIDDEN; } ;

XML_HEADER : '<?' (options {greedy=false;} : .)* '?>' { skip(); } ;

DOCTYPE : '<!DOCTYPE' (~'>')* '>' { skip(); } ;

XML_COMMENT : '<!--' (options {greedy=false;} : .)* '-->' { skip(); } ;

QUERIES : '<queries>' (options {greedy=false;} : .)* '</queries>' { skip(); } ;

// A comments label holds free text, so it is passed over whole.
LABEL_OPEN
  : '<label'
    ( (SPACES 'kind="comments"')=> SPACES 'kind="comments"' (options {greedy=false;} : .)* '</label>' { skip(); }
    |
    )
  ;

fragment SPACES : (' ' | '\t' | '\r' | '\n')+ ;
